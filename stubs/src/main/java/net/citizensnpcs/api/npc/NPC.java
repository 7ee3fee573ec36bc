// Stand-in of the Citizens API: a named NPC with a stored location and traits; what happens to it is
// printed as "[npc name] ...".
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class NPC {

    private final String name;
    private final MetadataStore data = new MetadataStore();
    private final Navigator navigator = new Navigator(this);
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    private Location location;
    private boolean spawned;

    public NPC(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MetadataStore data() {
        return data;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /** The trait of that type, created and linked to this NPC on first use. */
    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        return type.cast(traits.computeIfAbsent(type, t -> {
            try {
                Trait trait = type.getDeclaredConstructor().newInstance();
                trait.linkToNPC(this);
                return trait;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }

    public boolean spawn(Location location) {
        this.location = location.clone();
        spawned = true;
        print("spawned at " + location);
        return true;
    }

    public boolean isSpawned() {
        return spawned;
    }

    /** As when its chunk unloads: it stays in the registry. */
    public void despawn() {
        spawned = false;
    }

    public void destroy() {
        spawned = false;
        print("destroyed");
    }

    /** A copy of where the NPC stands, or null before it first spawned. */
    public Location getStoredLocation() {
        return location == null ? null : location.clone();
    }

    public void teleport(Location location, TeleportCause cause) {
        this.location = location.clone();
        print("moved to " + location);
    }

    public void print(String line) {
        Bukkit.getServer().print("[npc " + name + "] " + line);
    }
}
