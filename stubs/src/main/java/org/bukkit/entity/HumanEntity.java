// Stand-in of the game server's API: an entity that opens inventories; Player is one.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
