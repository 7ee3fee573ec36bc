/*
 * Keeps mood stats for each player in a map keyed by UUID, creating default entries on first
 * access. The track, update and record methods write single fields, and getSummary turns the
 * current values into descriptive sentences. No shown method removes entries, and blocksMined and
 * recentDeaths are only ever incremented here.
 */
package com.RALDEREL.eidolon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerTracker {

    /**
     * Public mutable fields with starting values of full health 20, light 15 and the overworld.
     */
    public static class PlayerStats {
        public int blocksMined = 0;
        public long lastMoveTime = System.currentTimeMillis();
        public boolean isAlone = false;
        public double lastHealth = 20.0;
        public int lightLevel = 15;
        public String dimension = "OVERWORLD";
        public int recentDeaths = 0;

        /**
         * Appends one sentence for each threshold that is met; with default values none are met
         * and the result is an empty string.
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            if (blocksMined > 50)
                sb.append("Player has been mining extensively. ");
            // 60000 ms is one minute without movement since the last trackMovement call.
            if (System.currentTimeMillis() - lastMoveTime > 60000)
                sb.append("Player is standing still, vulnerable. ");
            if (isAlone)
                sb.append("Player is isolated. ");
            if (lastHealth < 10)
                sb.append("Player is weak and bleeding. ");
            if (lightLevel < 5)
                sb.append("Player is swallowed by darkness. ");
            // dimension holds an Environment enum name set by updateStatus, so "NETHER" matches
            // the nether world.
            if (dimension.equals("NETHER"))
                sb.append("Player is in the depths of hell. ");
            if (recentDeaths > 0)
                sb.append("Player has tasted death recently. ");
            return sb.toString();
        }
    }

    private final Map<UUID, PlayerStats> statsMap = new HashMap<>();

    public PlayerStats getStats(UUID uuid) {
        // Reads also insert, so calling this for any UUID leaves an entry in the map.
        return statsMap.computeIfAbsent(uuid, k -> new PlayerStats());
    }

    public void trackMining(Player player, Block block) {
        // Only the six materials in isMiningBlock count; all other blocks are ignored.
        if (isMiningBlock(block.getType())) {
            getStats(player.getUniqueId()).blocksMined++;
        }
    }

    public void trackMovement(Player player) {
        PlayerStats stats = getStats(player.getUniqueId());
        stats.lastMoveTime = System.currentTimeMillis();
    }

    /**
     * Takes a snapshot at call time; whether the player is alone is decided by the caller and
     * passed in.
     */
    public void updateStatus(Player player, boolean alone) {
        PlayerStats stats = getStats(player.getUniqueId());
        stats.isAlone = alone;
        stats.lastHealth = player.getHealth();
        // Light level of the block at the player's feet position.
        stats.lightLevel = player.getLocation().getBlock().getLightLevel();
        stats.dimension = player.getWorld().getEnvironment().name();
    }

    public void recordDeath(UUID uuid) {
        getStats(uuid).recentDeaths++;
    }

    private boolean isMiningBlock(Material material) {
        // Exact matches only, so variants such as deepslate ores are not counted.
        return material == Material.STONE ||
                material == Material.COBBLESTONE ||
                material == Material.DEEPSLATE ||
                material == Material.IRON_ORE ||
                material == Material.COAL_ORE ||
                material == Material.DIAMOND_ORE;
    }
}
