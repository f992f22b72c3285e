/*
 * Stand-in for the congress server (http://api-server.example/), which cannot be had here. It is
 * compiled with the tests and the start runner, never with the app. It answers every call of the
 * app's Api.Common from the JSON files in stubs/server/data and serves the files in
 * stubs/server/data/www (menu image, documents, web pages). The app keeps its server address: the
 * JVM proxy properties set by start() send its traffic here, so each request line carries the
 * absolute target, e.g. "http://api-server.example/index.php?controller=api&getMenu=1".
 */
package com.zennetia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loopback HTTP server answering the congress API from the data files. What the app sends is kept
 * in memory: {@link #requests()} lists every request target, {@link #received(String)} the
 * parameters (query and form) of each call of one action.
 */
public final class CongressServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File mDataDir;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> mReceived = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> mFailing = Collections.synchronizedSet(new HashSet<>());
    private HttpServer mServer;

    /** Reads its data from stubs/server/data under the working directory (the project root). */
    public CongressServer() {
        this(new File(System.getProperty("stubs.data", "stubs/server/data")));
    }

    public CongressServer(File dataDir) {
        mDataDir = dataDir;
    }

    /**
     * Starts on a free loopback port and points the JVM's http proxy properties at it.
     *
     * @return the port
     */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        int port = port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Stops the server and clears the proxy properties. */
    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Every request target received so far, in order (absolute when sent through the proxy). */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The parameters of each call of the action (e.g. "setQa", "getMessages"), in order. */
    public List<Map<String, String>> received(String action) {
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (mReceived) {
            for (Map<String, String> params : mReceived) {
                if (action.equals(params.get("action"))) {
                    result.add(params);
                }
            }
        }
        return result;
    }

    /**
     * Until {@link #clear()}, calls of the action (e.g. "getDoc") answer 500, as a failing server
     * does, and the file at the path (e.g. "/docs/programma.pdf") breaks off halfway, as a dropped
     * connection does.
     */
    public void fail(String actionOrPath) {
        mFailing.add(actionOrPath);
    }

    /** Forgets the requests and parameters received so far, and the failures set. */
    public void clear() {
        mRequests.clear();
        mReceived.clear();
        mFailing.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            mRequests.add(uri.toString());
            if (!"/index.php".equals(uri.getPath())) {
                serveFile(exchange, uri.getPath());
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(uri.getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String action = null;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if ("1".equals(param.getValue()) && param.getKey().matches("(get|set)[A-Z].*")) {
                    action = param.getKey();
                    break;
                }
            }
            params.put("action", action);
            mReceived.add(Collections.unmodifiableMap(params));
            if (mFailing.contains(action)) {
                send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement answer = action == null ? null : answer(action, params, base(exchange));
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"error\":\"unknown call\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to one API call, computed from the data and the request; null for an unknown call. */
    private JsonElement answer(String action, Map<String, String> params, String base) throws IOException {
        JsonObject result = new JsonObject();
        switch (action) {
            case "getMenu": {
                JsonObject menu = read("menu.json").getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement element : menu.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject().deepCopy();
                    String link = item.get("link").getAsString();
                    item.addProperty("link", link.startsWith("/") ? base + link : link);
                    items.add(item);
                }
                JsonObject api = new JsonObject();
                api.addProperty("IMGMENU", base + menu.get("image").getAsString());
                api.add("MENU", items);
                result.add("API", api);
                return result;
            }
            case "getSimpoDate": {
                TreeSet<String> dates = new TreeSet<>();
                for (JsonObject symposium : rows("symposia.json")) {
                    dates.add(symposium.get("symposiumDate").getAsString());
                }
                JsonArray array = new JsonArray();
                for (String date : dates) {
                    JsonObject row = new JsonObject();
                    row.addProperty("symposiumDate", date);
                    array.add(row);
                }
                result.add("DATE_SYMPO", array);
                return result;
            }
            case "getSimpo": {
                JsonArray array = new JsonArray();
                for (JsonObject symposium : rows("symposia.json")) {
                    if (symposium.get("symposiumDate").getAsString().equals(params.get("date"))) {
                        array.add(pick(symposium, "symposiumID", "symName", "symposiumDate", "symposiumStartTime",
                                "symposiumEndTime", "roomName", "voting", "votingStatus", "qa", "qaStatus", "symColor", "symNote"));
                    }
                }
                result.add("SYMPO", array);
                return result;
            }
            case "getPres": {
                JsonArray array = new JsonArray();
                for (JsonObject presentation : presentations()) {
                    if (presentation.get("symposiumID").getAsString().equals(params.get("symposiumID"))) {
                        array.add(pick(presentation, "presentationId", "symposiumID", "symName", "symposiumDate",
                                "symposiumStartTime", "symposiumEndTime", "roomName", "presTitle", "presStartTime",
                                "presEndTime", "speakerName", "speakerSurname"));
                    }
                }
                result.add("PRES", array);
                return result;
            }
            case "getSpeakerSearch": {
                JsonArray array = new JsonArray();
                for (JsonObject presentation : presentations()) {
                    JsonObject row = pick(presentation, "speakerId", "speakerName", "speakerSurname", "roomId",
                            "presStartTime", "presEndTime", "presTitle", "presentationId", "symposiumID");
                    row.add("roomDescr", presentation.get("roomName"));
                    row.add("presData", presentation.get("symposiumDate"));
                    array.add(row);
                }
                return array;
            }
            case "getDoc": {
                JsonArray array = new JsonArray();
                for (JsonObject document : rows("documents.json")) {
                    JsonObject row = document.deepCopy();
                    row.addProperty("document_path_name", base + document.get("document_path_name").getAsString());
                    array.add(row);
                }
                result.add("DOCUMENTS", array);
                return result;
            }
            case "getMessages": {
                int lastId = number(params.get("lastId"));
                JsonArray array = new JsonArray();
                for (JsonObject message : rows("messages.json")) {
                    if (message.get("messageID").getAsInt() > lastId) {
                        array.add(message);
                    }
                }
                result.add("MESSAGES", array);
                return result;
            }
            case "getAppUser": {
                for (JsonObject user : rows("users.json")) {
                    if (user.get("username").getAsString().equals(params.get("username"))
                            && user.get("password").getAsString().equals(params.get("password"))) {
                        result.add("USER", pick(user, "id_user_app", "app_group", "username"));
                        return result;
                    }
                }
                result.addProperty("error", "Utente o password errati");
                return result;
            }
            case "getVotingApi": {
                String symposiumId = params.get("symposiumID");
                JsonArray votes = new JsonArray();
                JsonObject symposium = symposium(symposiumId);
                if (symposium != null && "1".equals(symposium.get("voting").getAsString())) {
                    JsonObject vote = pick(symposium, "symposiumID", "symName", "symposiumDate", "symposiumStartTime",
                            "symposiumEndTime", "voting", "votingStatus", "qa", "qaStatus");
                    vote.add("roomid", symposium.get("roomId"));
                    vote.add("roomDescr", symposium.get("roomName"));
                    votes.add(vote);
                }
                JsonObject voting = read("voting.json").getAsJsonObject();
                result.add("VOTA", votes);
                result.add("QUESTIONS", filter(voting.getAsJsonArray("questions"), "idsimposio", symposiumId));
                result.add("ANSWERS", filter(voting.getAsJsonArray("answers"), "idsimposium", symposiumId));
                return result;
            }
            case "setVoting": {
                // A vote counts only for an open vote, in the symposium's room, for one of its answers.
                JsonObject symposium = symposium(params.get("idsimposium"));
                boolean ok = symposium != null && "1".equals(symposium.get("voting").getAsString())
                        && "1".equals(symposium.get("votingStatus").getAsString())
                        && symposium.get("roomId").getAsString().equals(params.get("roomid"));
                boolean known = false;
                for (JsonElement answer : filter(read("voting.json").getAsJsonObject().getAsJsonArray("answers"),
                        "idsimposium", params.get("idsimposium"))) {
                    known |= answer.getAsJsonObject().get("idrisposta").getAsString().equals(params.get("idrisposta"));
                }
                result.addProperty("status", ok && known ? "ok" : "error");
                return result;
            }
            case "setQa": {
                // A question is taken only while the symposium's Q&A is open, and only when it has text.
                JsonObject symposium = symposium(params.get("symposiumID"));
                boolean ok = symposium != null && "1".equals(symposium.get("qa").getAsString())
                        && "1".equals(symposium.get("qaStatus").getAsString())
                        && params.get("message") != null && !params.get("message").trim().isEmpty();
                result.addProperty("status", ok ? "ok" : "error");
                return result;
            }
            default:
                return null;
        }
    }

    /** The presentations joined with their symposium's name, date, times and room. */
    private List<JsonObject> presentations() throws IOException {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject presentation : rows("presentations.json")) {
            JsonObject row = presentation.deepCopy();
            JsonObject symposium = symposium(presentation.get("symposiumID").getAsString());
            for (String key : new String[]{"symName", "symposiumDate", "symposiumStartTime", "symposiumEndTime", "roomId", "roomName"}) {
                row.add(key, symposium.get(key));
            }
            result.add(row);
        }
        return result;
    }

    private JsonObject symposium(String id) throws IOException {
        for (JsonObject symposium : rows("symposia.json")) {
            if (symposium.get("symposiumID").getAsString().equals(id)) {
                return symposium;
            }
        }
        return null;
    }

    private static JsonArray filter(JsonArray rows, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                result.add(row);
            }
        }
        return result;
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) {
            result.add(key, source.get(key));
        }
        return result;
    }

    private List<JsonObject> rows(String name) throws IOException {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : read(name).getAsJsonArray()) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(mDataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** "http://host" of the request: the absolute target's, else the Host header's. */
    private static String base(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        if (uri.getHost() != null) {
            return uri.getScheme() + "://" + uri.getRawAuthority();
        }
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File root = new File(mDataDir, "www").getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        byte[] body = Files.readAllBytes(file.toPath());
        if (mFailing.contains(path)) {
            // The whole length is announced, half is sent, and the connection closes.
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            exchange.close();
            return;
        }
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
