/*
 * Sends a player's recent exchanges with each new question and keeps them for later asks.
 * getResponse builds the message list from the fixed system prompt, the player's stored exchanges
 * and the new question. It posts that list to baseUrl with the key as a bearer token and returns
 * the first choice's content. histories holds one lazily loaded JsonArray per UUID. remember adds
 * to it only after a successful reply, so a failed ask changes neither the list nor the file.
 */
package com.RALDEREL.eidolon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Asks an OpenAI-style chat-completions API for the entity's lines. Each player's recent exchanges
 * are sent again with every ask and kept in historyDir, one JSON file per player UUID.
 */
public class AIService {

    /**
     * Sent first in every request but never stored, so it does not count toward MAX_HISTORY.
     */
    private static final String SYSTEM_PROMPT = "You are Eidolon, a nameless entity haunting a player in a "
            + "block-building game. Answer with one short, unsettling line spoken directly to the player. "
            + "Stay in character: never explain yourself, never mention being an AI or a game.";
    // The latest five exchanges: each is a user message and a reply.
    private static final int MAX_HISTORY = 10;

    private final String apiKey;
    private final String model;
    private final String baseUrl;
    private final Logger logger;
    private final File historyDir;
    private final HttpClient client = HttpClient.newHttpClient();
    /**
     * Keeps one JsonArray per player for the life of the service. getResponse and remember both
     * lock that same instance, so a request never copies a list while it is being trimmed.
     */
    private final Map<UUID, JsonArray> histories = new ConcurrentHashMap<>();

    public AIService(String apiKey, String model, String baseUrl, Logger logger, File historyDir) {
        this.apiKey = apiKey;
        this.model = model;
        this.baseUrl = baseUrl;
        this.logger = logger;
        this.historyDir = historyDir;
    }

    /**
     * Completes off the calling thread with the trimmed reply, or with null when the request is
     * refused, fails or is answered with something unreadable.
     */
    public CompletableFuture<String> getResponse(UUID uuid, String playerName, String context) {
        // Built on the calling thread, and this same object is the one remember stores after a
        // good reply.
        JsonObject question = message("user", "Player " + playerName + ". " + context);
        return CompletableFuture.supplyAsync(() -> {
            JsonArray messages = new JsonArray();
            messages.add(message("system", SYSTEM_PROMPT));
            // The first ask for a player reads the history file here, on the common pool rather
            // than the caller's thread.
            JsonArray history = history(uuid);
            synchronized (history) {
                messages.addAll(history);
            }
            messages.add(question);
            JsonObject body = new JsonObject();
            body.addProperty("model", model);
            body.add("messages", messages);
            // A baseUrl without an http or https scheme (for example "none") makes the builder
            // throw. That also ends in the exceptionally branch with null.
            return HttpRequest.newBuilder(URI.create(baseUrl))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + apiKey)
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
        }).thenCompose(request -> client.sendAsync(request, HttpResponse.BodyHandlers.ofString())).thenApply(response -> {
            // Returns before remember, so a refused ask leaves the history and its file unchanged.
            if (response.statusCode() != 200) {
                logger.warning("AI request refused with status " + response.statusCode() + ": " + response.body());
                return null;
            }
            // Expects choices[0].message.content. Any missing or mistyped piece throws here, and
            // exceptionally turns that into null too.
            String reply = JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString().trim();
            remember(uuid, question, message("assistant", reply));
            return reply;
        }).exceptionally(e -> {
            logger.warning("AI request failed: " + e);
            return null;
        });
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    /** The player's history, read from disk the first time that player is asked for. */
    private JsonArray history(UUID uuid) {
        return histories.computeIfAbsent(uuid, id -> {
            File file = new File(historyDir, id + ".json");
            try {
                // A missing file gives an empty list. Unreadable or non-array content is logged
                // and also gives an empty list, which computeIfAbsent caches, so the next remember
                // overwrites that file.
                return file.exists() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
            } catch (IOException | RuntimeException e) {
                logger.warning("Could not read " + file + ": " + e);
                return new JsonArray();
            }
        });
    }

    private void remember(UUID uuid, JsonObject question, JsonObject reply) {
        JsonArray history = history(uuid);
        synchronized (history) {
            history.add(question);
            history.add(reply);
            // Drops the oldest entries from the front. With 10 stored, a new pair gives 12, and
            // two removals bring it back to 10.
            while (history.size() > MAX_HISTORY) {
                history.remove(0);
            }
            File file = new File(historyDir, uuid + ".json");
            try {
                // Runs inside the lock, so the file matches the list. mkdirs runs before every
                // write so the first save creates historyDir, and a failed write is only logged,
                // which leaves the file behind the list.
                historyDir.mkdirs();
                Files.writeString(file.toPath(), history.toString());
            } catch (IOException e) {
                logger.warning("Could not save " + file + ": " + e);
            }
        }
    }
}
