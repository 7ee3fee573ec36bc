/*
 * Once constructed, runs a repeating task that every 2400 ticks has a 5% chance to glitch the tab
 * list header of every online player. Each glitch shows five random texts four ticks apart and
 * then restores the header saved beforehand after 25 ticks. Constructing a second instance starts
 * a second, independent timer.
 */
package com.RALDEREL.eidolon;

import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TabFlickerManager {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    private final UUID eidolonUuid = UUID.randomUUID();

    public TabFlickerManager(JavaPlugin plugin) {
        this.plugin = plugin;
        startFlickerTask();
    }

    private void startFlickerTask() {
        // 2400 ticks is two minutes at 20 ticks per second, and the first run also waits that
        // long.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (random.nextDouble() < 0.05) { // 5% chance every 2 minutes
                for (Player player : Bukkit.getOnlinePlayers()) {
                    flickerForPlayer(player);
                }
            }
        }, 2400L, 2400L);
    }

    private void flickerForPlayer(Player player) {
        // Glitch effect: briefly swap the tab list header with random glitch texts
        String originalHeader = player.getPlayerListHeader();
        String[] glitches = {
                "§4§k||| §7E I D O L O N §4§k|||",
                "§0§k... §4H E L P §0§k...",
                "§c§lYOU ARE NOT ALONE",
                "§4§l" + player.getName().toUpperCase() + "§r",
                "§7§k||| §0W A T C H I N G §7§k|||"
        };

        for (int i = 0; i < 5; i++) {
            // Runs at 0, 4, 8, 12 and 16 ticks, all before the reset at 25, and each run picks its
            // text at random.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Players who log off during the sequence are skipped.
                if (player.isOnline()) {
                    player.setPlayerListHeader(glitches[random.nextInt(glitches.length)]);
                }
            }, i * 4L);
        }

        // Reset header after 25 ticks (~1.2 seconds)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                player.setPlayerListHeader(originalHeader);
            }
        }, 25L);
    }
}
