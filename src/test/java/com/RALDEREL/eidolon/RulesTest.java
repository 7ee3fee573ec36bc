/*
 * Checks the rules the jobs use, one at a time: the two cooldown clocks, which conditions enter
 * the summary and at what thresholds, how a refused or unreachable ask behaves, and how a stalker
 * reacts to a player's distance and facing. The first two tests build CooldownManager and
 * PlayerTracker directly; the rest run the whole plug-in through Harness.
 */
package com.RALDEREL.eidolon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ChatCompletionsServer;

/** The rules the jobs rest on. */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void cooldownsKeepAPlayerClockAndAGlobalClock() {
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        // From the two tests, the first argument is the per-player cooldown and the second the
        // global one.
        CooldownManager perPlayer = new CooldownManager(60, 0);
        perPlayer.updateLastInteraction(alice);
        assertFalse(perPlayer.canInteract(alice));
        assertTrue(perPlayer.canInteract(bob));
        CooldownManager global = new CooldownManager(0, 60);
        assertTrue(global.canInteract(bob));
        global.updateLastInteraction(alice);
        // One interaction starts the global clock for everyone, including a player who never
        // interacted.
        assertFalse(global.canInteract(bob));
    }

    @Test
    void summaryHasOneSentencePerConditionAndCountsSixMiningBlocks() throws Exception {
        Player alice = new Server(dir.toFile(), false).join("Alice");
        PlayerTracker tracker = new PlayerTracker();
        PlayerTracker.PlayerStats stats = tracker.getStats(alice.getUniqueId());
        // A fresh player meets no condition, so the summary is empty, not null.
        assertEquals("", stats.getSummary());
        for (Material type : Material.values()) {
            alice.getWorld().setTypeAt(0, 0, 0, type);
            for (int i = 0; i < 10; i++) {
                tracker.trackMining(alice, alice.getWorld().getBlockAt(0, 0, 0));
            }
        }
        // Ten tracks of every material count 60, so exactly six materials are mining blocks.
        assertEquals(60, stats.blocksMined);
        // 61 seconds since the last move makes the player standing still.
        stats.lastMoveTime -= 61000;
        stats.isAlone = true;
        stats.lastHealth = 9.5;
        stats.lightLevel = 4;
        stats.dimension = "NETHER";
        stats.recentDeaths = 1;
        assertEquals("Player has been mining extensively. Player is standing still, vulnerable. Player is isolated. "
                + "Player is weak and bleeding. Player is swallowed by darkness. Player is in the depths of hell. "
                + "Player has tasted death recently. ", stats.getSummary());
        // trackMovement resets the still clock. 50 blocks, health 10 and light 5 are each exactly
        // at the threshold that keeps their sentence out.
        tracker.trackMovement(alice);
        stats.blocksMined = 50;
        stats.lastHealth = 10;
        stats.lightLevel = 5;
        assertFalse(stats.getSummary().contains("mining") || stats.getSummary().contains("still")
                || stats.getSummary().contains("weak") || stats.getSummary().contains("darkness"));
    }

    @Test
    void refusedAskSendsNothingAndUsesNoCooldown() throws Exception {
        Harness h = new Harness(dir, true, "message-frequency: 12", "cooldowns: {player-interaction: 3600}");
        h.server.join("Alice");
        // The refused key gets 401 from the API; the random roll of 12 keeps triggering asks.
        h.await("[Eidolon] WARNING: AI request refused with status 401");
        h.await("[Eidolon] INFO: [DEBUG] Triggering AI interaction for Alice. Reason: Random check-in");
        assertEquals(List.of(), h.lines("[Alice] Eidolon:"));
        // No "blocked" line despite a one-hour cooldown, so a refused ask never starts the
        // cooldown.
        assertEquals(List.of(), h.lines("[Eidolon] INFO: [DEBUG] Interaction blocked"));

        HttpServer stopped = ChatCompletionsServer.start(0, Harness.KEY);
        // The port has been freed, so connecting is expected to fail; getResponse must still
        // complete with null within ten seconds, not throw.
        stopped.stop(0);
        AIService unreachable = new AIService(Harness.KEY, "m", "http://localhost:" + stopped.getAddress().getPort(),
                Logger.getAnonymousLogger(), dir.toFile());
        assertNull(unreachable.getResponse(UUID.randomUUID(), "Alice", "").get(10, TimeUnit.SECONDS));
    }

    @Test
    void cooldownHoldsBackTheNextAsk() throws Exception {
        Harness h = new Harness(dir, true, "api-key: test-key", "cooldowns: {player-interaction: 60, global-chat: 60}");
        h.server.join("Alice");
        h.await("[Alice] Eidolon:");
        h.server.join("Bob");
        // Alice's answered ask started the 60-second global clock, so Bob's join ask is held back.
        assertEquals(List.of("[Eidolon] INFO: [DEBUG] Interaction blocked by cooldown for Bob"), h.lines("[Eidolon] INFO: [DEBUG] Interaction blocked"));
    }

    @Test
    void stalkerAttacksVanishesClosesInOrIsRemovedByDistance() throws Exception {
        Harness h = new Harness(dir, true);
        Player alice = h.server.join("Alice");
        // Eye distance from the stalker, what the next stalker tick must print, and the yaw: -90 looks along +x, away
        // from the stalker on the -x side; 120 looks 30 degrees off it.
        Object[][] cases = {{2.0, "[Alice] damage 8.0", -90}, {4.0, "[Alice] potion BLINDNESS", -90}, {60.0, "[npc Eidolon] destroyed", -90},
            {10.0, "[npc Eidolon] moved to", -90}, {10.0, "[npc Eidolon] stops", 120}};
        for (Object[] c : cases) {
            h.server.dispatchCommand(h.server.console, "eidolon jumpscare Alice");
            NPC npc = Harness.lastNpc();
            Location at = npc.getStoredLocation();
            // Subtracting the 1.62 eye height puts Alice's eyes at the stalker's height, the
            // case's distance away along x.
            alice.teleport(new Location(at.getWorld(), at.getX() + (double) c[0], at.getY() - 1.62, at.getZ(), (int) c[2], 0));
            // Each case then sees only the lines of its own 40 ticks.
            h.server.output.clear();
            h.tick(40);
            assertEquals(1, h.lines((String) c[1]).size(), (String) c[1]);
            // Only distances between 5 and 50 keep the stalker spawned, so the attack and the
            // blindness also end it.
            assertEquals((double) c[0] > 5 && (double) c[0] < 50, npc.isSpawned(), (String) c[1]);
            // At under 2.5 blocks the stalker attacks without blinding; farther out it never deals
            // damage.
            assertEquals(List.of(), h.lines((double) c[0] < 2.5 ? "[Alice] potion" : "[Alice] damage"));
        }
        h.server.quit(alice);
        // Quitting the game removes the player's last stalker.
        assertFalse(Harness.lastNpc().isSpawned());
    }
}
