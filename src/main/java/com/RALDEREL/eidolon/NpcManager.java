/*
 * Creates, moves and removes the player-shaped NPC named "Eidolon". spawnNpc applies a skin built
 * from the given texture and signature, turns on LookClose, spawns the NPC at loc and sends it
 * after the viewer. It returns the NPC so the caller can later pass it to teleportNpc or
 * removeNpc. Both trait calls go through a reflective applyTrait that looks up Citizens trait
 * classes by name and caches their methods in this instance's own methodCache.
 */
package com.RALDEREL.eidolon;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class NpcManager {

    private final JavaPlugin plugin;

    public NpcManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Keyed by "trait#method"; it belongs to this instance, so lookups made by other classes are
     * not shared.
     */
    private final Map<String, Method> methodCache = new HashMap<>();

    public NPC spawnNpc(Player viewer, Location loc, String texture, String signature) {
        // Create a player-type NPC
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "Eidolon");

        // Persistent data to hide from tab list
        npc.data().setPersistent("player-listed", false);

        // The arguments go in as skin name, signature, texture, so signature comes before texture
        // here, the reverse of spawnNpc's parameter order.
        applyTrait(npc, "SkinTrait", "setSkinPersistent", new Class<?>[]{ String.class, String.class, String.class },
                new Object[]{ "EidolonSkin", signature, texture });

        // Turns on the LookClose trait so the NPC turns toward nearby players.
        applyTrait(npc, "LookClose", "lookClose", new Class<?>[]{ boolean.class }, new Object[]{ true });

        npc.spawn(loc);

        // Make the Eidolon stalk the viewer
        npc.getNavigator().setTarget(viewer, true);

        // The caller keeps this reference; this class holds no list of the NPCs it has spawned.
        return npc;
    }

    private void applyTrait(NPC npc, String traitName, String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            String cacheKey = traitName + "#" + methodName;
            Method method = methodCache.get(cacheKey);

            // A trait class that cannot be found leaves nothing cached and is searched for again
            // next time.
            if (method == null) {
                // Search common package locations for the trait class
                String[] commonPackages = {
                        "net.citizensnpcs.trait.",
                        "net.citizensnpcs.api.trait.trait.",
                        "net.citizensnpcs.api.trait."
                };

                Class<?> traitClass = null;

                for (String pkg : commonPackages) {
                    try {
                        traitClass = Class.forName(pkg + traitName);
                        break; // Found it!
                    } catch (ClassNotFoundException ignored) {
                    }
                }

                if (traitClass != null) {
                    // Only public methods are found, and the parameter types must match exactly,
                    // for example boolean.class and not Boolean.class.
                    method = traitClass.getMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    methodCache.put(cacheKey, method);
                }
            }

            if (method != null) {
                // Get existing trait or add new one
                Object trait = npc.getOrAddTrait(method.getDeclaringClass().asSubclass(Trait.class));
                // Any reflection or invocation error falls to the catch below, and the NPC is
                // still spawned without that trait.
                method.invoke(trait, args);
            }
        } catch (Exception e) {
            if (plugin.getConfig().getBoolean("debug-mode", false)) {
                plugin.getLogger().warning("Failed to apply Citizens trait " + traitName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing for null NPCs; an unspawned one is still destroyed.
     */
    public void removeNpc(NPC npc) {
        if (npc != null) {
            npc.destroy();
        }
    }

    public void teleportNpc(NPC npc, Location loc) {
        // A null or despawned NPC is skipped without error, so the caller need not check first.
        if (npc != null && npc.isSpawned()) {
            npc.teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
        }
    }
}
