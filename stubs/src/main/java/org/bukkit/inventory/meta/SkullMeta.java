// Stand-in of the Paper API: a player head's meta, which shows its owner's skin.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
  private Player owner;

  public boolean setOwningPlayer(Player owner) {
    this.owner = owner;
    return true;
  }
}
