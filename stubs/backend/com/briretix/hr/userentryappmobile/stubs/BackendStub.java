// Stand-in for the company's backend, which can't be had here (see the README): a small HTTPS
// server on localhost that answers the app's requests from what it is sent and what it holds.
package com.briretix.hr.userentryappmobile.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers POST /{folder}/{name}.php with HTTP 200 and a JSON body {"status": N, ...}. The
 * licence server (activateDevice) always refuses. The users come from stubs/data/users.json;
 * attendance records of those users and snapshots sent to it are kept in memory and can be read
 * back.
 */
public class BackendStub {
    private static final String KEYSTORE = "target/stub-server/server.p12";

    public final List<JsonObject> users = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> attendance = Collections.synchronizedList(new ArrayList<>());
    /** Each stored snapshot: its fields as sent, with "bytes" the length of the decoded data. */
    public final List<JsonObject> snapshots = Collections.synchronizedList(new ArrayList<>());
    /** Each request as its name, a space and its body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;
    private final String folder;
    private final boolean print;

    public BackendStub(int port, String folder, boolean print) throws Exception {
        this.folder = folder;
        this.print = print;
        reset();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets what it was sent and reloads the users of the data file. */
    public void reset() {
        attendance.clear();
        snapshots.clear();
        requests.clear();
        users.clear();
        InputStream data = BackendStub.class.getResourceAsStream("/users.json");
        for (JsonElement user : JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonArray()) {
            users.add(user.getAsJsonObject());
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String prefix = "/" + folder + "/";
        String name = path.startsWith(prefix) && path.endsWith(".php")
                ? path.substring(prefix.length(), path.length() - 4) : path;
        requests.add(name + " " + body);
        JsonObject answer;
        try {
            answer = name.equals("activateDevice")
                    ? status(403, "Aktivacija odbijena: licencni poslužitelj ne izdaje licence.")
                    : answer(name, JsonParser.parseString(body));
        } catch (RuntimeException notExpected) {
            answer = status(400, "Neispravan zahtjev: " + notExpected.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject answer(String name, JsonElement request) {
        switch (name) {
            case "getUserData":
                return userData(request.getAsJsonObject());
            case "saveAttendance": {
                JsonObject record = request.getAsJsonObject();
                if (!storeAttendance(record)) {
                    return status(404, "Nepoznat korisnik: " + record.get("Userid"));
                }
                JsonObject answer = status(200, null);
                answer.addProperty("id", record.get("Logid").getAsInt());
                return answer;
            }
            case "saveFailedAttendance": {
                JsonArray ids = new JsonArray();
                for (JsonElement record : request.getAsJsonArray()) {
                    if (storeAttendance(record.getAsJsonObject())) {
                        ids.add(record.getAsJsonObject().get("Logid").getAsInt());
                    }
                }
                JsonObject answer = status(200, null);
                answer.add("ids", ids);
                return answer;
            }
            case "saveImageFile": {
                JsonObject answer = status(200, null);
                answer.addProperty("id", storeSnapshot(request.getAsJsonObject(), "id"));
                return answer;
            }
            case "saveFailedSnapshoots": {
                JsonArray ids = new JsonArray();
                for (JsonElement snapshot : request.getAsJsonArray()) {
                    ids.add(storeSnapshot(snapshot.getAsJsonObject(), "rb"));
                }
                JsonObject answer = status(200, null);
                answer.add("ids", ids);
                return answer;
            }
            default:
                return status(404, "Nepoznata funkcija: " + name);
        }
    }

    private JsonObject userData(JsonObject request) {
        int companyId = request.get("companyId").getAsInt();
        long after = request.get("lastUpdateTime").getAsLong();
        long until = request.get("currentTime").getAsLong();
        JsonArray changed = new JsonArray();
        synchronized (users) {
            for (JsonObject user : users) {
                long updated = user.get("updateTime").getAsLong();
                if (user.get("companyId").getAsInt() == companyId && updated > after && updated <= until) {
                    changed.add(user);
                }
            }
        }
        if (changed.size() == 0) {
            return status(204, "Nema promjena korisnika.");
        }
        JsonObject answer = status(200, null);
        answer.addProperty("result", changed.toString());
        return answer;
    }

    /** Stores a record of one of its users; a record of any other user is not stored. */
    private boolean storeAttendance(JsonObject record) {
        int id = record.get("Logid").getAsInt();
        int userId = record.get("Userid").getAsInt();
        synchronized (users) {
            if (users.stream().noneMatch(user -> user.get("Userid").getAsInt() == userId)) {
                return false;
            }
        }
        attendance.add(record);
        log("attendance " + id + ": user " + userId + ", type " + record.get("CheckType") + ", " + record.get("CheckTime"));
        return true;
    }

    private int storeSnapshot(JsonObject snapshot, String idField) {
        int id = snapshot.get(idField).getAsInt();
        byte[] data = Base64.getMimeDecoder().decode(snapshot.get("data").getAsString());
        JsonObject stored = snapshot.deepCopy();
        stored.remove("data");
        stored.addProperty("bytes", data.length);
        snapshots.add(stored);
        log("snapshot " + id + ": " + snapshot.get("snapshotName").getAsString() + ", " + data.length + " bytes");
        return id;
    }

    private void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    private static JsonObject status(int status, String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (result != null) {
            answer.addProperty("result", result);
        }
        return answer;
    }

    /** Runs on its own at the port and folder of the app's config, until stopped. */
    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/config_production.properties")) {
            config.load(in);
        }
        String url = config.getProperty("server_url");
        int port = Integer.parseInt(url.substring(url.indexOf(':') + 1));
        new BackendStub(port, config.getProperty("server_folder"), true);
        System.out.println("backend stand-in on https://" + url + "/" + config.getProperty("server_folder") + "/");
    }
}
