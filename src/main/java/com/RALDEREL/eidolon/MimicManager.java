/*
 * Spawns a short-lived player-shaped Citizens NPC five blocks from a target player, named and
 * skinned after a randomly picked online player, which walks toward the target and is destroyed a
 * few seconds later. spawnMimic works out the position, creates and spawns the NPC and schedules
 * its removal. It calls applyTrait, which finds a Citizens trait class by name through reflection
 * and caches the found Method in methodCache under a trait and method key. Trait errors are caught
 * and logged only when the plugin config enables debug-mode.
 */
package com.RALDEREL.eidolon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MimicManager {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    private final Map<String, Method> methodCache = new HashMap<>();

    public MimicManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void spawnMimic(Player target) {
        Location targetLoc = target.getLocation();
        // Yaw plus 180 degrees, shifted by a random offset from -30 to +29; for example yaw 90
        // with nextInt returning 40 gives 90 + 180 + 10 = 280 degrees.
        double angle = Math.toRadians(targetLoc.getYaw() + 180 + (random.nextInt(60) - 30));
        // x and z place the spawn point on a horizontal circle of radius 5 around the target, at
        // the target's own y.
        double x = targetLoc.getX() + (Math.sin(angle) * 5);
        double z = targetLoc.getZ() + (Math.cos(angle) * 5);
        Location spawnLoc = new Location(target.getWorld(), x, targetLoc.getY(), z);

        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        // The target can be picked as its own source; the empty check avoids nextInt(0), which
        // would throw.
        Player source = onlinePlayers.isEmpty() ? target : onlinePlayers.get(random.nextInt(onlinePlayers.size()));

        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, source.getName());
        // Keep the NPC out of the tab list via its persistent data key
        npc.data().setPersistent("player-listed", false);

        // The skin is requested by the source's player name, matching the NPC name given above.
        applyTrait(npc, "SkinTrait", "setSkinName", new Class<?>[]{ String.class }, new Object[]{ source.getName() });

        npc.spawn(spawnLoc);
        npc.getNavigator().setTarget(target, true);

        // Destroys the mimic 60 to 119 ticks after spawning, also when it has already despawned.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            npc.destroy();
        }, 60L + random.nextInt(60));
    }

    /**
     * Resolves traitName in the packages listed below, calls methodName on the NPC's instance of
     * that trait, and adds the trait when the NPC lacks it.
     */
    private void applyTrait(NPC npc, String traitName, String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            // For example "SkinTrait#setSkinName"; each trait and method pair is looked up once
            // and reused.
            String cacheKey = traitName + "#" + methodName;
            Method method = methodCache.get(cacheKey);

            // Failed lookups are not cached, so a trait class that cannot be found is searched for
            // again on every call.
            if (method == null) {
                // Search common package locations for the trait class
                String[] commonPackages = {
                        "net.citizensnpcs.trait.",
                        "net.citizensnpcs.api.trait.trait.",
                        "net.citizensnpcs.api.trait."
                };

                Class<?> traitClass = null;

                // The first package where Class.forName succeeds wins, so the order of this array
                // decides between classes with the same simple name.
                for (String pkg : commonPackages) {
                    try {
                        traitClass = Class.forName(pkg + traitName);
                        break;
                    } catch (ClassNotFoundException ignored) {
                    }
                }

                if (traitClass != null) {
                    // getMethod finds only public methods; a NoSuchMethodException goes to the
                    // outer catch and nothing is cached.
                    method = traitClass.getMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    methodCache.put(cacheKey, method);
                }
            }

            if (method != null) {
                // The trait is fetched by the method's declaring class; if that class is not a
                // Trait, asSubclass throws and the catch below handles it.
                Object trait = npc.getOrAddTrait(method.getDeclaringClass().asSubclass(Trait.class));
                method.invoke(trait, args);
            }
        } catch (Exception e) {
            if (plugin.getConfig().getBoolean("debug-mode", false)) {
                plugin.getLogger().warning("Failed to apply Citizens trait " + traitName + ": " + e.getMessage());
            }
        }
    }
}
