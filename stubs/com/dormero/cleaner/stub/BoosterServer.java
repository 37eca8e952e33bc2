// Stand-in for the app's upgrade, APK download and cloud junk-rule servers.
package com.dormero.cleaner.stub;

import com.dormero.cleaner.util.Md5Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers from the files of its data folder (stubs/server-data):
 * GET /service/upgrade/getmax: status 1 with "upgrade" when upgrade.json holds a newer version for
 * the packagename than current_version, else status 0.
 * GET /apk/NAME: the file NAME, or its part from "Range: bytes=START-[END]".
 * POST /service/junk-library/getInfo: for each package of the posted "o" list, {"m": its rules in
 * junk.json}, else {"x": 1}.
 */
public class BoosterServer {
    private final HttpServer server;
    private final File dataDir;

    private BoosterServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/upgrade/getmax", this::upgrade);
        server.createContext("/apk/", this::apk);
        server.createContext("/service/junk-library/getInfo", this::junk);
        server.start();
    }

    /** Port 0 picks a free port; getUrl() tells it. */
    public static BoosterServer start(int port, File dataDir) throws IOException {
        return new BoosterServer(port, dataDir);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port, default 8765] [data folder, default stubs/server-data]. */
    public static void main(String[] args) throws IOException {
        BoosterServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println(server.getUrl());
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject release = read("upgrade.json").getAsJsonObject().getAsJsonObject(query.get("packagename"));
        JsonObject answer = new JsonObject();
        if (release != null && release.get("version").getAsInt() > Integer.parseInt(query.get("current_version"))) {
            JsonObject upgrade = release.deepCopy();
            String apk = upgrade.remove("apk").getAsString();
            upgrade.addProperty("downloadurl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + apk);
            upgrade.addProperty("md5", Md5Util.md5(Files.readAllBytes(new File(dataDir, apk).toPath())));
            answer.addProperty("status", 1);
            answer.add("upgrade", upgrade);
        } else {
            answer.addProperty("status", 0);
        }
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
    }

    private void apk(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = "application/vnd.android.package-archive";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, data, type);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0], null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(exchange, 206, Arrays.copyOfRange(data, start, end + 1), type);
    }

    private void junk(HttpExchange exchange) throws IOException {
        JsonArray packages = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("o");
        JsonObject rules = read("junk.json").getAsJsonObject();
        JsonArray lib = new JsonArray();
        for (JsonElement pkg : packages) {
            JsonObject entry = new JsonObject();
            if (rules.has(pkg.getAsString())) {
                entry.add("m", rules.get(pkg.getAsString()));
            } else {
                entry.addProperty("x", 1);
            }
            lib.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("lib", lib);
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "text/json; charset=utf-8");
    }

    private JsonElement read(String name) throws IOException {
        try (FileReader reader = new FileReader(new File(dataDir, name))) {
            return JsonParser.parseReader(reader);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
