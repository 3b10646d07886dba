// Stand-in of the Paper API: a player of the stand-in server, who prints what they see and hear.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player extends HumanEntity implements CommandSender {
  private final Server server;
  private final String name;
  private final UUID uuid;
  private final Inventory own;
  private InventoryView view;
  private Component displayName;
  private Component listName;

  public Player(Server server, String name) {
    this.server = server;
    this.name = name;
    // Derived from the name as an offline-mode server does, so it is the same after a restart.
    uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    own = new Inventory(null, 36, Component.text(name));
    view = new InventoryView(this, own, own);
    displayName = listName = Component.text(name);
  }

  public UUID getUniqueId() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public boolean isOnline() {
    return server.getPlayer(name) == this;
  }

  public boolean hasPermission(String node) {
    return server.hasPermission(this, node);
  }

  public Location getLocation() {
    return new Location();
  }

  @Override
  public void sendMessage(String message) {
    server.print(name, message);
  }

  /**
   * Location, volume and pitch are ignored in this stub, which only prints the sound's name, while
   * the server plays the sound to the player.
   */
  public void playSound(Location location, Sound sound, float volume, float pitch) {
    server.print(name, "sound " + sound);
  }

  public Component displayName() {
    return displayName;
  }

  public void displayName(Component name) {
    displayName = name;
    // Besides setting the name, the stub prints it in legacy form so that tests can read it.
    server.print(this.name, "display name: " + Server.legacy(name));
  }

  public Component playerListName() {
    return listName;
  }

  public void playerListName(Component name) {
    listName = name;
    server.print(this.name, "tab list name: " + Server.legacy(name));
  }

  /** The menu's view; the player's own inventory is its top when no menu is open. */
  public InventoryView getOpenInventory() {
    return view;
  }

  public void openInventory(Inventory inventory) {
    // As on the server, an open menu is closed first.
    closeInventory();
    view = new InventoryView(this, inventory, own);
    show("opens menu");
  }

  public void closeInventory() {
    if (view.getTopInventory() == own)
      return;
    server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    view = new InventoryView(this, own, own);
    server.print(name, "menu closed");
  }

  public void updateInventory() {
    show("menu redrawn");
  }

  private void show(String what) {
    var top = view.getTopInventory();
    server.print(name, what + ": " + Server.legacy(view.title()));
    for (int slot = 0; slot < top.getSize(); slot++) {
      ItemStack item = top.getItem(slot);
      if (item == null)
        continue;
      var meta = item.getItemMeta();
      var line = new StringBuilder(" " + slot + " " + item.getType());
      if (meta.displayName() != null)
        line.append(" ").append(Server.legacy(meta.displayName()));
      for (Component lore : meta.lore() == null ? List.<Component>of() : meta.lore())
        line.append(" | ").append(Server.legacy(lore));
      server.print(name, line.toString());
    }
  }
}
