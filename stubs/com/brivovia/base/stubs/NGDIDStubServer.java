package com.brivovia.base.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the NGDID server, which can't be had here. It answers POST /base/ngdid/generate with
 * {"data":{"ngdid":"..."}}, the ID being a name-based UUID of the device identifiers in "params"
 * (appName and appVer left out), so the same device always gets the same ID. A body that is not
 * JSON or has no "params" gets HTTP 400.
 *
 * Alone: java -cp ANDROID_ALL_JAR (for org.json) stubs/com/brivovia/base/stubs/NGDIDStubServer.java PORT
 */
public class NGDIDStubServer {
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port given, 0 for any free one. */
    public NGDIDStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/base/ngdid/generate", this::generate);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void generate(HttpExchange exchange) throws IOException {
        int status = 400;
        String reply = "{\"error\":\"bad request\"}";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = new JSONObject(body).getJSONObject("params");
            TreeMap<String, String> device = new TreeMap<>();
            for (Iterator<String> keys = params.keys(); keys.hasNext();) {
                String key = keys.next();
                device.put(key, params.getString(key));
            }
            device.remove("appName");
            device.remove("appVer");
            String ngdid = UUID.nameUUIDFromBytes(device.toString().getBytes(StandardCharsets.UTF_8)).toString();
            reply = new JSONObject().put("data", new JSONObject().put("ngdid", ngdid)).toString();
            status = 200;
        } catch (JSONException e) {
            // status stays 400
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        NGDIDStubServer server = new NGDIDStubServer(Integer.parseInt(args[0]));
        System.out.println("NGDID stub server at " + server.baseUrl());
    }
}
