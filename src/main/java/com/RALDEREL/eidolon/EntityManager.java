/*
 * Drives one stalking NPC per online player through tick, which the plugin runs every 2 s. A
 * player without a spawned NPC gets one after a 60-second gap and a 5% roll, placed 25 to 35
 * blocks away; an existing one creeps closer while unwatched and is removed when stared at, when
 * close (attacking under 2.5 blocks) or beyond 50 blocks. removeStalker clears every per-player
 * map except the spawn time.
 */
package com.RALDEREL.eidolon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class EntityManager {

    private final JavaPlugin plugin;
    private final NpcManager npcManager;
    private final Map<UUID, NPC> activeNpcs = new HashMap<>();
    private final Map<UUID, Location> npcLocations = new HashMap<>();
    private final Map<UUID, Long> lastSpawnTime = new HashMap<>();
    private final Map<UUID, Long> firstLookTime = new HashMap<>();

    private static final String DEFAULT_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTY0MTYyY2UyOGY5ODdlM2U2YTljZDZkZDBkYzY0ZjM4OTkzZjE2OTIyNzkyMWY2MWVhOWM2ZjY4In19fQ==";

    public EntityManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.npcManager = new NpcManager(plugin);
    }

    public void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            // A stored NPC that is no longer spawned takes the spawn path, and spawnStalker
            // removes it before creating a new one.
            NPC npc = activeNpcs.get(uuid);

            if (npc != null && npc.isSpawned()) {
                updateStalker(player, npc);
            } else {
                if (shouldSpawn(player)) {
                    spawnStalker(player);
                }
            }
        }
    }

    private boolean shouldSpawn(Player player) {
        long now = System.currentTimeMillis();
        long last = lastSpawnTime.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < 60000) return false;
        return Math.random() < 0.05; // 5% chance every tick (if no stalker exists)
    }

    public void forceSpawnStalker(Player target) {
        spawnStalker(target);
    }

    private void spawnStalker(Player player) {
        Location playerLoc = player.getLocation();
        double angle = Math.random() * Math.PI * 2;
        // Angle and distance pick a random point on a ring; e.g. angle 0 and distance 30 put it 30
        // blocks toward +x.
        double distance = 25 + (Math.random() * 10); // further away
        double x = playerLoc.getX() + Math.cos(angle) * distance;
        double z = playerLoc.getZ() + Math.sin(angle) * distance;
        Location spawnLoc = new Location(player.getWorld(), x, playerLoc.getY(), z);
        // Y becomes one above the column's highest block, so the NPC stands on the surface.
        spawnLoc.setY(player.getWorld().getHighestBlockYAt(spawnLoc) + 1);

        // atmospheric build-up
        player.getWorld().setStorm(true);
        // Storm, thunder and night are set on the whole world, so every player in it sees them;
        // Darkness lasts 100 ticks (5 s).
        player.getWorld().setThundering(true);
        player.getWorld().setTime(18000); // night
        player.playSound(player.getLocation(), Sound.AMBIENT_CAVE, 1.5f, 0.5f);
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 1));

        if (Math.random() < 0.4) {
             player.getWorld().strikeLightningEffect(spawnLoc);
        }

        // use skin from configs or the current Eidolon skin
        String texture = plugin.getConfig().getString("entity-skin.value", DEFAULT_TEXTURE);
        String signature = plugin.getConfig().getString("entity-skin.signature", "");

        // An earlier stalker of this player, spawned or not, is removed first.
        removeStalker(player.getUniqueId());
        NPC npc = npcManager.spawnNpc(player, spawnLoc, texture, signature);

        activeNpcs.put(player.getUniqueId(), npc);
        npcLocations.put(player.getUniqueId(), spawnLoc);
        lastSpawnTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private void updateStalker(Player player, NPC npc) {
        // This location is mutated by add below and then teleported to; a null location or an
        // offline player just removes the stalker.
        Location stalkerLoc = npc.getStoredLocation();
        if (stalkerLoc == null || !player.isOnline()) {
            removeStalker(player.getUniqueId());
            return;
        }

        Location playerLoc = player.getEyeLocation();
        Vector toStalker = stalkerLoc.toVector().subtract(playerLoc.toVector());
        Vector direction = playerLoc.getDirection();

        // check if looking exactly at it (within small angle)
        double dot = direction.normalize().dot(toStalker.normalize());
        // 0.5 admits directions within 60 degrees of the view; the 0.98 test below is about 11.5
        // degrees.
        boolean isLookingNear = dot > 0.5; // roughly look in its direction
        double distance = stalkerLoc.distance(playerLoc);

        // look-exactly mechanic
        if (dot > 0.98) {
            // A steady look first records its start and returns; under 1.5 s the method continues
            // but isLookingNear keeps the NPC still, and past 1.5 s it vanishes.
            long firstLook = firstLookTime.getOrDefault(player.getUniqueId(), 0L);
            if (firstLook == 0) {
                firstLookTime.put(player.getUniqueId(), System.currentTimeMillis());
                return; // frozen by the look
            }
            if (System.currentTimeMillis() - firstLook > 1500) { // frozen for 1.5s
                triggerDisappearance(player, npc);
                return;
            }
        } else {
            // reset if look broken for a while
            if (System.currentTimeMillis() - firstLookTime.getOrDefault(player.getUniqueId(), 0L) > 3000) {
                // With no entry the default 0 makes the elapsed time huge and removal a no-op; a
                // start older than 3 s is cleared so a later look restarts the count.
                firstLookTime.remove(player.getUniqueId());
            }
        }

        // opportunistic instant disappearance if close and roughly in view
        if (distance < 6 && isLookingNear && Math.random() < 0.2) { // 20% chance per tick to realize it's close
             // Checks run in order: a 20% vanish under 6 blocks while in view, an attack under
             // 2.5, a certain vanish under 5, removal beyond 50; e.g. at 4 blocks looking away it
             // vanishes, at 2 it attacks.
             triggerDisappearance(player, npc);
             return;
        }

        // attack proximity
        if (distance < 2.5) {
            performAttack(player, npc);
            return;
        }

        // spook proximity (jumpscare dissapear)
        if (distance < 5.0) {
            triggerDisappearance(player, npc);
            return;
        }

        // stalking logic
        if (distance > 50) {
            removeStalker(player.getUniqueId());
            return;
        }

        // only move if NOT being looked at
        if (!isLookingNear) {
             npc.getNavigator().setTarget(player, true);
             // Besides the navigator target, the NPC is teleported 0.8 blocks toward the player's
             // eyes each tick, about 0.4 blocks per second at the 2 s tick.
             Vector move = playerLoc.toVector().subtract(stalkerLoc.toVector()).normalize().multiply(0.8);
             stalkerLoc.add(move);
             npc.teleport(stalkerLoc, PlayerTeleportEvent.TeleportCause.PLUGIN);
        } else {
             npc.getNavigator().cancelNavigation();
        }
    }

    public void onPlayerQuit(UUID uuid) {
        removeStalker(uuid);
        firstLookTime.remove(uuid);
        // Dropping the spawn time lets a rejoining player get a stalker without waiting out the
        // 60-second gap.
        lastSpawnTime.remove(uuid);
    }

    private void triggerDisappearance(Player player, NPC npc) {
        player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_NEARBY_CLOSE, 1.0f, 0.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_STARE, 1.0f, 0.5f);
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 255));
        
        Location loc = npc.getStoredLocation();
        if (loc != null) {
             player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, loc.clone().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);
        }
        removeStalker(player.getUniqueId());
    }

    private void performAttack(Player player, NPC npc) {
        player.damage(8.0); // 4 hearts
        player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_ATTACK_IMPACT, 1.5f, 0.5f);
        
        Location loc = npc.getStoredLocation();
        if (loc != null) {
            player.getWorld().spawnParticle(Particle.FLAME, loc.clone().add(0, 1, 0), 100, 0.2, 0.5, 0.2, 0.1);
        }
        
        removeStalker(player.getUniqueId());
    }

    private void removeStalker(UUID uuid) {
        NPC npc = activeNpcs.remove(uuid);
        npcLocations.remove(uuid);
        // Clearing the look time here makes every new stalker start its 1.5 s stare count from
        // zero.
        firstLookTime.remove(uuid);
        if (npc != null) {
            npcManager.removeNpc(npc);
        }
    }
}
