package me.customprefix;

/** A player's prefix text, the gradient endpoints and the time of the last change. */
public record PrefixData(String prefixText, String startHex, String endHex, long lastChangedMillis) {}
