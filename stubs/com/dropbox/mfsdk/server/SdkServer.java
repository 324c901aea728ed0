// Stand-in for the SDK's server, in memory. Start it with
// java stubs/com/dropbox/mfsdk/server/SdkServer.java [port] [key=value ...]
// (port 8080 by default; config keys update_url, force_update, game_hub, evaluation). Calls are
// form POSTs answered with {"code":0,"msg":"ok","data":{...}}; a GET answers a page naming its path.
package com.dropbox.mfsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    public static final Map<String, String> config = new HashMap<>();
    public static final Map<String, Map<String, String>> orders = new HashMap<>();
    public static final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    public static final Map<String, int[]> messages = new HashMap<>();
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        configure(args);
        start(args.length > 0 && !args[0].contains("=") ? Integer.parseInt(args[0]) : 8080);
    }

    /**
     * Sets the app config from key=value settings over its defaults.
     */
    public static void configure(String... settings) {
        for (String setting : ("update_url= force_update=0 game_hub=1 evaluation=1 " + String.join(" ", settings)).split(" ")) {
            put(config, setting);
        }
    }

    private static void put(Map<String, String> map, String pair) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
            map.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
    }

    public static void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.out.println("SDK server stand-in on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            put(params, pair);
        }
        byte[] body = ("GET".equals(exchange.getRequestMethod()) ? "<html><body><h1>" + path + "</h1></body></html>" : api(path, params))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized String api(String path, Map<String, String> params) {
        String uuid = tokens.get(params.get("token"));
        params.put("path", path);
        calls.add(params);
        switch (path) {
            case "/api/config":
                return ok(config);
            case "/api/guest": {
                String user = users.get(params.get("device_id"));
                boolean isNew = user == null;
                if (isNew) {
                    user = String.valueOf(100001 + users.size());
                    users.put(params.get("device_id"), user);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return ok(Map.of("token", token, "new", isNew ? 1 : 0));
            }
            case "/api/user":
                return uuid == null ? fail(401, "unknown token") : ok(Map.of("uuid", uuid, "username", "guest" + uuid));
            case "/api/order": {
                if (uuid == null) {
                    return fail(401, "unknown token");
                }
                String orderId = "order" + (orders.size() + 1);
                params.put("uuid", uuid);
                params.put("status", "created");
                orders.put(orderId, params);
                return ok(Map.of("order_id", orderId));
            }
            case "/api/pay": {
                Map<String, String> order = orders.get(params.get("order_id"));
                if (order == null) {
                    return fail(404, "unknown order");
                }
                order.put("status", "paid");
                order.put("purchase_token", params.get("purchase_token"));
                order.put("paid_notify_url", params.get("notify_url"));
                return ok(Map.of());
            }
            case "/api/unread": {
                int[] unread = messages.getOrDefault(params.get("uuid"), new int[2]);
                return ok(Map.of("total", unread[0] + unread[1], "msg_cs", unread[0], "msg_hub", unread[1]));
            }
            case "/api/role":
            case "/api/event":
                return ok(Map.of());
            default:
                return fail(404, "unknown call " + path);
        }
    }

    private static String ok(Map<String, ?> data) {
        StringBuilder json = new StringBuilder();
        data.forEach((key, value) -> json.append(json.length() == 0 ? "" : ",").append(quote(key)).append(':').append(value instanceof String ? quote(value) : value));
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{" + json + "}}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(Object value) {
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
