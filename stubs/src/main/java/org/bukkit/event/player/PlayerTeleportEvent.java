// Stand-in of the game server's API: only the causes of a teleport, which NPC teleports take.
package org.bukkit.event.player;

public class PlayerTeleportEvent {

    public enum TeleportCause { PLUGIN }
}
