// Stand-in of the Paper API: the type inventory events name as their player.
package org.bukkit.entity;

public abstract class HumanEntity {
}
