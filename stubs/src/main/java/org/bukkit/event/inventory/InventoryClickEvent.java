// Stand-in of the Paper API: raw slots below the top inventory's size are in it, those past it in
// the player's own inventory, and -999 is outside the window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
  private final int rawSlot;

  public InventoryClickEvent(InventoryView view, int rawSlot) {
    super(view);
    this.rawSlot = rawSlot;
  }

  public HumanEntity getWhoClicked() {
    return getView().getPlayer();
  }

  public Inventory getClickedInventory() {
    if (rawSlot < 0)
      return null;
    return rawSlot < getInventory().getSize() ? getInventory() : getView().getBottomInventory();
  }

  public int getSlot() {
    return rawSlot < getInventory().getSize() ? rawSlot : rawSlot - getInventory().getSize();
  }

  public ItemStack getCurrentItem() {
    var clicked = getClickedInventory();
    return clicked == null ? null : clicked.getItem(getSlot());
  }
}
