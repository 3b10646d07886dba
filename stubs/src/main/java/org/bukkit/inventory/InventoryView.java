// Stand-in of the Paper API: what a player has open, a menu above their own inventory.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public class InventoryView {
  private final HumanEntity player;
  private final Inventory top;
  private final Inventory bottom;

  public InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
    this.player = player;
    this.top = top;
    this.bottom = bottom;
  }

  public HumanEntity getPlayer() {
    return player;
  }

  public Inventory getTopInventory() {
    return top;
  }

  public Inventory getBottomInventory() {
    return bottom;
  }

  public Component title() {
    return top.title;
  }
}
