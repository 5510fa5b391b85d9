// Stand-in for the inbox API server (the maker's, not to be had here): an HTTP server on 127.0.0.1
// that answers GET <base>v1/appinbox from a JSON file of messages, read anew on every request, and
// serves the media files those messages name. "${server}" in the file stands for its own base URL.
package com.pritanor.android.inboxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InboxApiServer {
    private final HttpServer server;
    private final File messagesFile;
    private final File mediaDir;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private InboxApiServer(File messagesFile, File mediaDir) throws IOException {
        this.messagesFile = messagesFile;
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static InboxApiServer start(File messagesFile, File mediaDir) throws IOException {
        return new InboxApiServer(messagesFile, mediaDir);
    }

    /** The base_url the app is given, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The query parameters of every inbox request so far, oldest first. */
    public List<Map<String, String>> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/v1/appinbox") && exchange.getRequestMethod().equals("GET")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                requests.add(query);
                if (query.getOrDefault("appid", "").isEmpty()) {
                    send(exchange, 400, "{\"error\":\"appid is required\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                } else {
                    send(exchange, 200, inbox(query).getBytes(StandardCharsets.UTF_8), "application/json");
                }
            } else if (path.startsWith("/media/") && new File(mediaDir, path.substring(7)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(mediaDir, path.substring(7)).toPath()), "application/octet-stream");
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /**
     * "latest" gives the messages newer than timestamp (all of them for -1), "earliest" those
     * older; newest first, at most limit.
     */
    private String inbox(Map<String, String> query) throws Exception {
        String text = new String(Files.readAllBytes(messagesFile.toPath()), StandardCharsets.UTF_8)
                .replace("${server}", getBaseUrl());
        JSONArray all = new JSONArray(text);
        long anchor = Long.parseLong(query.getOrDefault("timestamp", "-1"));
        boolean earliest = "earliest".equals(query.get("direction"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<JSONObject> picked = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.getJSONObject(i);
            long time = timestampOf(message);
            if (earliest ? time < anchor : (anchor == -1 || time > anchor)) {
                picked.add(message);
            }
        }
        picked.sort((a, b) -> Long.compare(timestampOf(b), timestampOf(a)));
        JSONArray inbox = new JSONArray();
        for (int i = 0; i < Math.min(limit, picked.size()); i++) {
            inbox.put(picked.get(i));
        }
        return new JSONObject().put("inbox", inbox).toString();
    }

    private static long timestampOf(JSONObject message) {
        JSONObject payload = message.optJSONObject("smtPayload");
        return (payload != null ? payload : message).optLong("timestamp", 0);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
