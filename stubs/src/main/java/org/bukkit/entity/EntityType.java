// Stand-in of the game server's API: the entity types the plug-in creates NPCs of.
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
