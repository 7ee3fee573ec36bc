// Stand-in of the game server's API: the particles the plug-in shows.
package org.bukkit;

public enum Particle {
    FLAME, REVERSE_PORTAL, SMOKE
}
