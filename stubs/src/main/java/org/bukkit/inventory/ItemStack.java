// Stand-in of the Paper API: a stack holds its own meta, a SkullMeta for a player head.
package org.bukkit.inventory;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
  private final Material type;
  private ItemMeta meta;

  public ItemStack(Material type) {
    this.type = type;
  }

  public Material getType() {
    return type;
  }

  public ItemMeta getItemMeta() {
    if (meta == null)
      meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    return meta;
  }

  public void setItemMeta(ItemMeta meta) {
    this.meta = meta;
  }

  public void editMeta(Consumer<? super ItemMeta> editor) {
    editor.accept(getItemMeta());
  }
}
