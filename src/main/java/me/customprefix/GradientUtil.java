package me.customprefix;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Hex colour parsing and per-character colour gradients. */
public final class GradientUtil {
  private GradientUtil() {
  }

  /** The colour of a "#RRGGBB" string; anything else, null included, gives the fallback. */
  public static TextColor parseHex(@Nullable String hex, TextColor fallback) {
    if (hex == null || !hex.matches("#[0-9a-fA-F]{6}"))
      return fallback;
    return TextColor.fromHexString(hex);
  }

  /** A valid hex as upper-case "#RRGGBB", else the fallback. */
  public static String normalizeHex(@Nullable String hex, String fallback) {
    var color = parseHex(hex, null);
    return color == null ? fallback : color.asHexString().toUpperCase(Locale.ROOT);
  }

  /** Each character gets its own colour, from start at the first to end at the last. */
  public static @NotNull Component gradient(@NotNull String text, TextColor start, TextColor end) {
    int[] chars = text.codePoints().toArray();
    var builder = Component.text();
    for (int i = 0; i < chars.length; i++) {
      float t = chars.length == 1 ? 0f : (float) i / (chars.length - 1);
      builder.append(Component.text(new String(chars, i, 1), TextColor.lerp(t, start, end)));
    }
    return builder.build();
  }
}
