// Stand-in of the game server's API: something that happened, handed to every @EventHandler that takes it.
package org.bukkit.event;

public abstract class Event {
}
