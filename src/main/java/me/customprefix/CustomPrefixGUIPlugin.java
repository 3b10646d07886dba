/*
 * Entry point for the plugin. On enable it writes the default config, loads stored prefixes,
 * builds the menu, and registers the command executor and the event listener; on disable it saves
 * the prefixes.
 */
package me.customprefix;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class CustomPrefixGUIPlugin extends JavaPlugin {
  private PrefixManager prefixManager;
  private CustomPrefixGUI gui;

  @Override
  public void onEnable() {
    saveDefaultConfig();
    prefixManager = new PrefixManager(this);
    prefixManager.load();

    gui = new CustomPrefixGUI(this, prefixManager);

    var command = new CustomPrefixCommand(gui);
    // The executor is bound only when the command is declared for this plugin.
    if (getCommand("customprefix") != null) {
      getCommand("customprefix").setExecutor(command);
    }

    Bukkit.getPluginManager().registerEvents(new CustomPrefixListener(this, prefixManager, gui), this);
  }

  @Override
  public void onDisable() {
    if (prefixManager != null)
      prefixManager.save();
  }
}
