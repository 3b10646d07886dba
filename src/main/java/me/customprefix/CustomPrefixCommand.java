/*
 * Opens the prefix editor menu for a player who has the customprefix.use permission, and plays a
 * click sound as feedback. Console senders and players without the permission get a message
 * instead. Every path returns true, so Bukkit never shows the command's usage text.
 */
package me.customprefix;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class CustomPrefixCommand implements CommandExecutor {
  private final CustomPrefixGUI gui;

  public CustomPrefixCommand(CustomPrefixGUI gui) {
    this.gui = gui;
  }

  @Override
  public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
      @NotNull String[] args) {
    if (!(sender instanceof Player player)) {
      sender.sendMessage("This command can only be used by players.");
      return true;
    }

    if (!player.hasPermission("customprefix.use")) {
      player.sendMessage("§cYou do not have permission to use this.");
      return true;
    }

    // The menu reuses any unsaved draft the player already has.
    gui.open(player);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.2f);
    return true;
  }
}
