// Stand-in of the Paper API: only the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
  BLOCK_NOTE_BLOCK_PLING, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
