// Stand-in of the chat-completions API: accepts one key and answers with a line computed from the request.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class ChatCompletionsServer {

    private ChatCompletionsServer() {
    }

    /** java -cp eidolon-stubs.jar standin.ChatCompletionsServer PORT KEY */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Chat-completions stand-in on http://localhost:" + server.getAddress().getPort() + "/v1/chat/completions");
    }

    /** Starts on localhost at port (0 for any free one); every path answers. */
    public static HttpServer start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, key));
        server.start();
        return server;
    }

    /** 401 for another key; else the count of messages received and the last user message. */
    private static void answer(HttpExchange exchange, String key) throws IOException {
        // The real error object also carries type and code fields besides the message.
        Object body = Map.of("error", Map.of("message", "Invalid API key"));
        int status = 401;
        if (("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            // Model and other request fields are ignored; the real service rejects a missing or
            // unknown model.
            JsonArray messages = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("messages");
            String lastUser = "";
            for (JsonElement message : messages) {
                if (message.getAsJsonObject().get("role").getAsString().equals("user")) {
                    lastUser = message.getAsJsonObject().get("content").getAsString();
                }
            }
            String content = "I read " + messages.size() + " messages. You said: " + lastUser;
            // The real response also has an id, model, usage and a finish_reason for each choice.
            body = Map.of("choices", List.of(Map.of("message", Map.of("role", "assistant", "content", content))));
            status = 200;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
