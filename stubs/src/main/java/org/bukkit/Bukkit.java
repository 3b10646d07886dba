// Stand-in of the Paper API: the static entry points hand on to the running stand-in server.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  static Server server;

  private Bukkit() {}

  public static PluginManager getPluginManager() {
    return server.getPluginManager();
  }

  public static BukkitScheduler getScheduler() {
    return server.getScheduler();
  }

  public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
    return new Inventory(holder, size, title);
  }
}
