/*
 * Runs the plug-in end to end on a test server that prints what happens as lines such as "[Alice]
 * ..." or "[npc Eidolon] ...". Each test sets up players and events, then checks those lines.
 * Tests that use Harness get a config with a refused key, no random roll and no cooldown unless
 * they pass settings. Timed effects are reached by ticking the scheduler.
 */
package com.RALDEREL.eidolon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;

/** One test per job of the plug-in, in the order of the job list. */
class JobsTest {

    @TempDir
    Path dir;

    @Test
    void enableWritesConfigAndChecksTheKey() throws Exception {
        // Loads the plug-in directly, without Harness, so no config.yml exists yet and enable must
        // write its default with the placeholder key.
        Server server = new Server(dir.resolve("a").toFile(), true);
        server.loadPlugin(getClass().getClassLoader());
        assertTrue(Files.readString(dir.resolve("a/Eidolon/config.yml")).contains("api-key: YOUR_API_KEY"));
        assertTrue(server.output.contains("[Eidolon] SEVERE: !!! API KEY IS MISSING OR INVALID !!! Please set your API key in config.yml"));
        assertTrue(server.output.contains("[Eidolon] INFO: Eidolon has awakened."));
        // A separate folder gives a fresh config; "test" is the first four characters of the key.
        Harness h = new Harness(dir.resolve("b"), true, "api-key: test-key");
        assertEquals(1, h.lines("[Eidolon] INFO: API Key loaded (starts with: test...)").size());
    }

    @Test
    void enableWithoutCitizensDisablesItself() throws Exception {
        Harness h = new Harness(dir, false);
        assertFalse(h.plugin.isEnabled());
        // The plug-in disables itself, and the disable message printed exactly once shows that its
        // shutdown still ran.
        assertEquals(1, h.lines("[Eidolon] SEVERE: Citizens 2.0 was not found").size());
        assertEquals(List.of("[Eidolon] INFO: Eidolon returns to the shadows."), h.lines("[Eidolon] INFO: Eidolon returns"));
    }

    @Test
    void whispersCarryTheHistoryAlsoAfterARestart() throws Exception {
        Harness h = new Harness(dir, true, "api-key: test-key");
        Player alice = h.server.join("Alice");
        // The expected counts match the list AIService sends: the system prompt, the stored
        // history and the question. The first ask is 1+0+1=2; after one stored exchange it is
        // 1+2+1=4.
        h.await("[Alice] Eidolon: I read 2 messages.", "Player joined the server.");
        h.server.getPluginManager().callEvent(new AsyncChatEvent(alice, Component.text("who is there")));
        h.await("[Alice] Eidolon: I read 4 messages.", "Player said: who is there");
        h.server.getPluginManager().disablePlugin(h.plugin);
        assertTrue(Files.exists(dir.resolve("plugins/Eidolon/history/" + alice.getUniqueId() + ".json")));
        // Same directory, so the restarted plug-in reads the saved four entries: 1+4+1=6.
        h = new Harness(dir, true, "api-key: test-key");
        h.server.join("Alice");
        h.await("[Alice] Eidolon: I read 6 messages.");
    }

    @Test
    void trackingFeedsTheSummary() throws Exception {
        Harness h = new Harness(dir, true, "api-key: test-key");
        Player alice = h.server.join("Alice");
        h.await("[Alice] Eidolon:", "Player joined the server.");
        alice.teleport(new Location(h.server.getWorld("world_nether"), 0, 40, 0));
        // 51 breaks is one past the 50 that RulesTest shows is not "mining extensively"; the
        // nether gives "depths of hell".
        for (int i = 0; i < 51; i++) {
            h.server.getPluginManager().callEvent(new BlockBreakEvent(alice.getWorld().getBlockAt(i, 40, 1), alice));
        }
        // "weak and bleeding" needs health below 10; RulesTest shows 9.5 counts and 10 does not.
        alice.damage(11);
        // The 200 ticks give scheduled work time to record the new health, light and isolation
        // before the death asks for a line.
        h.tick(200);
        h.server.getPluginManager().callEvent(new PlayerDeathEvent(alice));
        h.await("[Alice] Eidolon:", "Player died.", "mining extensively", "isolated", "weak and bleeding",
                "swallowed by darkness", "depths of hell", "tasted death recently");
    }

    @Test
    void adminCommandChecksPermissionAndArguments() throws Exception {
        Harness h = new Harness(dir, true);
        Player alice = h.server.join("Alice");
        h.server.join("Bob");
        h.server.dispatchCommand(h.server.getPlayer("Bob"), "eidolon jumpscare Alice");
        alice.setOp(true);
        h.server.dispatchCommand(alice, "eidolon jumpscare Nobody");
        h.server.dispatchCommand(alice, "eidolon jumpscare");
        // Neither the refused nor the malformed command may create a stalker.
        assertEquals(List.of(), h.lines("[npc Eidolon]"));
        h.server.dispatchCommand(alice, "eidolon jumpscare Bob");
        assertEquals(List.of("[Bob] You do not have permission to use this command."), h.lines("[Bob] You"));
        assertEquals(List.of("[Alice] Player not found.", "[Alice] Eidolon Admin Commands:",
                "[Alice] /eidolon jumpscare <player> - Force a manifestation.", "[Alice] The shadows are now hunting Bob..."),
                h.lines("[Alice] ").stream().filter(l -> !l.contains("Eidolon: ")).toList());
        assertEquals(1, h.lines("[npc Eidolon] follows Bob").size());
    }

    @Test
    void stalkerSpawnsAtMostOncePerMinuteAndClosesIn() throws Exception {
        Harness h = new Harness(dir, true);
        h.server.join("Alice").teleport(new Location(h.server.getWorld("world"), 0.5, 64, 0.5, 0, 90));
        // 13,600 ticks. Even over this long a run the stalker must spawn only once.
        h.tick(40 * 340);
        assertEquals(1, h.lines("[npc Eidolon] spawned at").size());
        NPC npc = Harness.lastNpc();
        // The split line's words 4, 5 and 6 are the spawn's x, y and z.
        String[] at = h.lines("[npc Eidolon] spawned at").get(0).split(" ");
        double distance = Math.hypot(Integer.parseInt(at[4]) + 0.5, Integer.parseInt(at[6]) + 0.5);
        assertTrue(distance > 24 && distance < 36, "spawned " + distance + " away");
        assertEquals(64, Integer.parseInt(at[5]));
        for (String line : List.of("[world] storm true", "[world] time 18000", "[Alice] potion DARKNESS 100 1",
                "[npc Eidolon] skin EidolonSkin with a texture", "[npc Eidolon] look-close true", "[Alice] potion BLINDNESS 60 255")) {
            assertEquals(1, h.lines(line).size(), line);
        }
        // Over twenty moves show it closing in, and by the end it is no longer spawned.
        assertTrue(h.lines("[npc Eidolon] moved to").size() > 20);
        assertFalse(npc.isSpawned());
    }

    @Test
    void distortionsReachThePlayer() throws Exception {
        // The "none" URL makes every ask fail at once, so the matched lines come from the
        // distortions, not from AI whispers.
        Harness h = new Harness(dir, true, "message-frequency: 24", "api-base-url: none");
        h.server.join("Alice");
        h.server.join("Bob");
        h.server.getWorld("world").setTime(18000);
        h.tick(100 * 400);
        for (String effect : List.of("sound ENTITY_CREEPER_PRIMED|sound ENTITY_PLAYER_HURT", "block change NETHERRACK",
                "I see you.|Don't turn around.|Player joined the game|Player left the game", "velocity", "<Bob> ", "profile Eidolon")) {
            // Each effect is a regex alternation that must start one of Alice's lines; "<Bob> "
            // needs a second player online.
            assertTrue(h.lines("[Alice] ").stream().anyMatch(l -> l.matches("\\[Alice] (" + effect + ").*")), effect);
        }
    }

    @Test
    void mirrorHallucinationOnInventoryOpen() throws Exception {
        Harness h = new Harness(dir, true);
        Player alice = h.server.join("Alice");
        h.server.getPluginManager().callEvent(new InventoryOpenEvent(alice));
        // After 14 ticks only the first swap may be shown; the second open then runs 15 more
        // ticks. Both restores to "Alice" must appear by then, so the way back takes more than 14
        // and at most 15 ticks.
        h.tick(14);
        assertEquals(List.of("[Alice] profile Eidolon"), h.lines("[Alice] profile"));
        h.server.getPluginManager().callEvent(new InventoryOpenEvent(alice));
        h.tick(15);
        assertEquals(List.of("[Alice] profile Eidolon", "[Alice] profile Eidolon", "[Alice] profile Alice", "[Alice] profile Alice"),
                h.lines("[Alice] profile"));
    }

    @Test
    void torchesVanishOnlyInTheDark() throws Exception {
        Harness h = new Harness(dir, true);
        Player alice = h.server.join("Alice");
        World world = alice.getWorld();
        List<Material> kinds = List.of(Material.TORCH, Material.WALL_TORCH, Material.SOUL_TORCH, Material.SOUL_WALL_TORCH, Material.STONE);
        // Runs once at night and once at day; each kind gets its own z row, k plus the time, so
        // vanished blocks can be told apart by the end of the AIR line.
        for (long time : new long[]{ 18000, 6000 }) {
            world.setTime(time);
            for (int k = 0; k < kinds.size(); k++) {
                for (int i = 0; i < 100; i++) {
                    Block block = world.getBlockAt(i, 64, k + (int) time);
                    block.setType(kinds.get(k));
                    h.server.getPluginManager().callEvent(new BlockPlaceEvent(block, alice));
                }
                h.tick(2);
                int k2 = k;
                long vanished = h.lines("[world] block AIR at").stream().filter(l -> l.endsWith(" 64 " + (k2 + time))).count();
                // Only asks whether any of the 100 vanished: at 18000 the four torch kinds must,
                // stone never, and none by day.
                assertEquals(time == 18000 && k < 4, vanished > 0, kinds.get(k) + " at " + time);
            }
        }
        assertTrue(h.lines("[Alice] particle SMOKE").size() > 0);
    }

    @Test
    void mimicFollowsAndIsDestroyedLater() throws Exception {
        Harness h = new Harness(dir, true, "message-frequency: 60", "api-base-url: none");
        Player alice = h.server.join("Alice");
        // message-frequency 60 with failing asks leaves a mimic within 100 ticks: an NPC named
        // Alice with her skin, five blocks away, following her.
        h.tick(100);
        NPC mimic = Harness.lastNpc();
        assertEquals("Alice", mimic.getName());
        assertEquals(5, mimic.getStoredLocation().distance(alice.getLocation()), 1e-9);
        assertEquals(List.of("[npc Alice] skin Alice", "[npc Alice] spawned at " + mimic.getStoredLocation(), "[npc Alice] follows Alice"),
                h.lines("[npc Alice]"));
        h.tick(59);
        assertTrue(mimic.isSpawned());
        // Still there after 59 more ticks but gone after another 60.
        h.tick(60);
        assertFalse(mimic.isSpawned());
    }

    @Test
    void tabListFlickersAndComesBack() throws Exception {
        Harness h = new Harness(dir, true);
        h.server.join("Alice");
        // 720,000 ticks for at least six header changes.
        h.tick(2400 * 300);
        List<String> headers = h.lines("[Alice] header");
        assertTrue(headers.size() >= 6);
        assertTrue(headers.subList(0, 5).stream().allMatch(l -> l.matches("\\[Alice] header .*(E I D O L O N|H E L P|ALONE|ALICE|W A T C H I N G).*")));
        // The sixth header is empty, which is how the list comes back.
        assertEquals("[Alice] header ", headers.get(5));
    }

    @Test
    void disableRemovesStalkers() throws Exception {
        Harness h = new Harness(dir, true);
        h.server.join("Alice");
        h.server.dispatchCommand(h.server.console, "eidolon jumpscare Alice");
        // Despawned as on a chunk unload but still in the registry, so disable must destroy both
        // NPCs, not only spawned ones.
        Harness.lastNpc().despawn();
        h.server.dispatchCommand(h.server.console, "eidolon jumpscare Alice");
        h.server.getPluginManager().disablePlugin(h.plugin);
        assertEquals(List.of("[npc Eidolon] destroyed", "[npc Eidolon] destroyed"), h.lines("[npc Eidolon] destroyed"));
        assertEquals(1, h.lines("[Eidolon] INFO: Eidolon returns to the shadows.").size());
    }
}
