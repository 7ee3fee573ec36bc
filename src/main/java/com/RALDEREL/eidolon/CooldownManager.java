/*
 * Rate-limits interactions with two clocks: a per-player timestamp map and one shared timestamp
 * that any player's interaction resets. canInteract only reads them, so callers must call
 * updateLastInteraction afterwards for either limit to apply.
 */
package com.RALDEREL.eidolon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final Map<UUID, Long> playerLastInteraction = new HashMap<>();
    private long lastGlobalInteraction = 0;
    private final long playerCooldownMs;
    private final long globalCooldownMs;

    public CooldownManager(long playerCooldownSec, long globalCooldownSec) {
        this.playerCooldownMs = playerCooldownSec * 1000;
        this.globalCooldownMs = globalCooldownSec * 1000;
    }

    /**
     * With 5 s player and 2 s global cooldowns, an interaction at t refuses everyone until t+2 s
     * and that player until t+5 s; unseen players count from 0 and pass.
     */
    public synchronized boolean canInteract(UUID playerUuid) {
        long now = System.currentTimeMillis();

        // check global cooldown
        if (now - lastGlobalInteraction < globalCooldownMs) {
            return false;
        }

        // check player cooldown
        long lastPlayerTime = playerLastInteraction.getOrDefault(playerUuid, 0L);
        return (now - lastPlayerTime) >= playerCooldownMs;
    }

    public synchronized void updateLastInteraction(UUID playerUuid) {
        long now = System.currentTimeMillis();
        playerLastInteraction.put(playerUuid, now);
        lastGlobalInteraction = now;
    }
}
