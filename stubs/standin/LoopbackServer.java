/*
 * Stand-in for the servers the game talks to, which are not here: the host of the game's index
 * file and the aggregate SDK's server. It listens on loopback only (the manifest settings
 * index_url and domain_host point at it) and answers from what it keeps in memory: published
 * files, the games it knows, and the orders it created.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoopbackServer {
    public static final int INDEX_PORT = 18180;
    public static final int SDK_PORT = 18181;

    private final HttpServer server;
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final Map<String, String> gameKeys = new ConcurrentHashMap<>();
    /** Orders created, by order id, with the form they were created from. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private int nextOrder = 1;

    public LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves body for GET path. */
    public void publish(String path, String body) {
        files.put(path, body);
    }

    /** Lets the game with this id and key use the aggregate routes. */
    public void addGame(String gameId, String gameKey) {
        gameKeys.put(gameId, gameKey);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("GET".equals(exchange.getRequestMethod())) {
            body = files.get(path);
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "/checkToken".equals(path) ? checkToken(form) : "/createOrder".equals(path) ? createOrder(form) : null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Code 15 and a signed answer for a known game and a channel login with uid and token. */
    private String checkToken(Map<String, String> form) {
        JsonObject args = new Gson().fromJson(form.getOrDefault("args", "{}"), JsonObject.class);
        JsonObject data = new JsonObject();
        data.add("args", args);
        String key = gameKeys.get(form.get("game_id"));
        if (key == null) {
            return answer(16, "unknown game", data);
        }
        // Any non-empty token passes in this stub, unlike the aggregate server, which checks that
        // the channel issued it.
        if (!args.has("uid") || !args.has("token") || args.get("token").getAsString().isEmpty()) {
            return answer(17, "invalid token", data);
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        data.addProperty("timestamp", timestamp);
        data.addProperty("sign", md5(args.get("uid").getAsString() + timestamp + key));
        return answer(15, "ok", data);
    }

    /** Code 0 and a new order id for a known game and a positive amount. */
    private synchronized String createOrder(Map<String, String> form) {
        if (!gameKeys.containsKey(form.get("game_id"))) {
            return answer(16, "unknown game", null);
        }
        int money;
        try {
            money = Integer.parseInt(form.getOrDefault("money", ""));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return answer(2, "invalid amount", null);
        }
        String orderId = "QY" + nextOrder++;
        orders.put(orderId, form);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("goodsDesc", form.get("game_gold"));
        return answer(0, "ok", data);
    }

    private static String answer(int code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer.toString();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
