package com.RALDEREL.eidolon;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import standin.ChatCompletionsServer;

/** Loads the plug-in on the stand-in server as the start does, with a config.yml of the test's. */
final class Harness {

    static final String KEY = "test-key";
    static final HttpServer API;

    static {
        try {
            API = ChatCompletionsServer.start(0, KEY);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    Server server;
    JavaPlugin plugin;

    /**
     * Settings are "key: value" pairs over quiet defaults: a key the API refuses (so no history is
     * written), no random roll, no cooldown, debug on.
     */
    Harness(Path dir, boolean citizens, String... settings) throws Exception {
        Map<String, String> config = new LinkedHashMap<>(Map.of("api-key", "refused", "message-frequency", "0", "debug-mode", "true",
                "api-base-url", "http://localhost:" + API.getAddress().getPort() + "/v1/chat/completions",
                "cooldowns", "{player-interaction: 0, global-chat: 0}"));
        for (String setting : settings) {
            config.put(setting.split(": ")[0], setting.split(": ", 2)[1]);
        }
        File dataFolder = dir.resolve("plugins/Eidolon").toFile();
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, "config.yml").toPath(), config.entrySet().stream()
                .map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n")));
        server = new Server(dir.resolve("plugins").toFile(), citizens);
        plugin = server.loadPlugin(getClass().getClassLoader());
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    List<String> lines(String start) {
        synchronized (server.output) {
            return server.output.stream().filter(l -> l.startsWith(start)).collect(Collectors.toList());
        }
    }

    /** Ticks until a printed line starts with start and holds every part, for at most ten seconds. */
    String await(String start, String... parts) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            tick(1);
            for (String line : lines(start)) {
                if (List.of(parts).stream().allMatch(line::contains)) {
                    return line;
                }
            }
        }
        return fail("no line " + start + " with " + List.of(parts) + " in " + server.output);
    }

    static NPC lastNpc() {
        List<NPC> npcs = new ArrayList<>();
        CitizensAPI.getNPCRegistry().forEach(npcs::add);
        return npcs.get(npcs.size() - 1);
    }
}
