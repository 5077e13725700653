/*
 * Stand-in for the Cambodian airports' flight-board web service (api.flightboard.example and the other hosts the app
 * names), which cannot be had here. Every reply is computed from its data files (stubs/server/data) and the request;
 * follows and push tokens are kept in memory. It listens on 127.0.0.1 (free port) and the app's unchanged URLs reach it
 * through the JVM's http.proxyHost / http.proxyPort, so requests arrive in proxy form (the URI is the full URL).
 */
package com.ralnevo.airports.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FlightBoardServer {
    /** A followed flight (register-android.php), kept until unregister-android.php. */
    public record Follow(String regId, String devid, String airport, String type, String fid, String token) {}
    record Reply(int status, String type, byte[] body) {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String[] KEYS = {"id", "flight_date", "flight_time", "airline_code", "flight_number", "direction",
            "airport", "airline_name", "stop_over1", "stop_over2", "stop_over1_kh", "stop_over2_kh", "flight_remark",
            "remark_complement", "shared_flights"};
    final JsonObject flights, content;
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, Follow> follows = new LinkedHashMap<>();
    final List<String> requests = new ArrayList<>();
    int nextReg = 1;
    HttpServer http;
    ExecutorService pool;

    FlightBoardServer() throws IOException {
        Path dir = Paths.get(System.getProperty("flightboard.data", "stubs/server/data"));
        if (!Files.isDirectory(dir)) try { // cwd is not the project root: go there from target/test-classes
            dir = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("../../stubs/server/data");
        } catch (Exception ignored) { }
        flights = JsonParser.parseString(Files.readString(dir.resolve("flights.json"), UTF_8)).getAsJsonObject();
        content = JsonParser.parseString(Files.readString(dir.resolve("content.json"), UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : content.getAsJsonObject("images").entrySet())
            images.put(e.getKey(), png(e.getValue().getAsJsonArray()));
    }

    /** Starts a server on 127.0.0.1, free port. */
    public static FlightBoardServer start() throws IOException {
        FlightBoardServer s = new FlightBoardServer();
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "flightboard"); t.setDaemon(true); return t; });
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static FlightBoardServer startAsProxy() throws IOException { return start().useAsProxy(); }

    public FlightBoardServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
        return this;
    }

    /** Removes http.proxyHost / http.proxyPort (the app's hosts then do not resolve: no network). */
    public static void clearProxy() { System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort"); }

    public int port() { return http.getAddress().getPort(); }

    /** Stops the server; the proxy properties stay, so the app's requests are refused ("server down"). */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Push tokens stored by register-token-android.php, by device id. */
    public synchronized Map<String, String> tokens() { return new LinkedHashMap<>(tokens); }
    public synchronized List<Follow> follows() { return new ArrayList<>(follows.values()); }
    public synchronized List<Follow> follows(String devid) {
        List<Follow> l = new ArrayList<>();
        for (Follow f : follows.values()) if (f.devid().equals(devid)) l.add(f);
        return l;
    }
    /** Every request received, as "METHOD full-url". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI u = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host"), base = "http://" + (host != null ? host : u.getHost());
            Map<String, String> q = params(u.getRawQuery(), new HashMap<>());
            params(new String(ex.getRequestBody().readAllBytes(), UTF_8).trim(), q); // POST form body
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + (u.isAbsolute() ? u : base + u));
                r = route(u.getPath(), q, base);
            }
        } catch (Exception e) {
            r = json(500, err("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body()); }
    }

    Reply route(String path, Map<String, String> q, String base) {
        String ap = q.getOrDefault("airport", "").toLowerCase(Locale.ROOT), id = q.getOrDefault("id", "").trim();
        switch (path) {
            case "/flight/getflight.php": return json(200, getFlight(ap, q));
            case "/flight/register-android.php": return json(200, register(ap, q));
            case "/flight/unregister-android.php":
                return json(200, follows.remove(q.getOrDefault("reg_id", "")) == null ? err("Unknown reg_id") : ok());
            case "/flight/myflight-android.php": {
                String dev = q.getOrDefault("devid", "");
                if (dev.isEmpty()) return json(200, err("Missing devid"));
                JsonArray a = new JsonArray();
                for (Follow f : follows(dev)) a.add(find(f.airport(), f.type(), f.fid()));
                return ok("results", a);
            }
            case "/api_v01/register-token-android.php": {
                String t = q.getOrDefault("token", ""), dev = q.getOrDefault("devid", "");
                if (t.isEmpty() || dev.isEmpty()) return json(200, err("Missing token or devid"));
                tokens.put(dev, t);
                return json(200, ok());
            }
            case "/api_v01/get-ads.php": return ok("result", item(content.getAsJsonObject("ad"), base));
            case "/api_v01/get-highlight.php": {
                JsonArray a = new JsonArray();
                for (JsonElement h : content.getAsJsonArray("highlights")) a.add(item(h.getAsJsonObject(), base));
                return ok("result", a);
            }
            case "/api_v01/get-notifications.php": return ok("result", content.getAsJsonArray("notices").deepCopy());
            case "/api_v01/get-notification-by-id.php":
                for (JsonElement n : content.getAsJsonArray("notices"))
                    if (n.getAsJsonObject().get("id").getAsString().equals(id)) return ok("result", n.deepCopy());
                return json(200, err("Unknown notice id: " + id));
            default:
                if (path.startsWith("/api_v01/images/") && images.containsKey(path.substring(16)))
                    return new Reply(200, "image/png", images.get(path.substring(16)));
                JsonElement pg = path.matches("/api_v01/[\\w-]+\\.php") ? content.getAsJsonObject("pages").get(path.substring(9, path.length() - 4)) : null;
                if (pg == null) return json(404, err("Not found: " + path));
                if (!pg.getAsString().contains("%s")) return page(200, pg.getAsString());
                return flights.has(ap) ? page(200, String.format(pg.getAsString(), flights.getAsJsonObject(ap).get("name").getAsString()))
                        : page(404, "<h1>Unknown airport</h1>"); // shop-dine-relax.php?airport=
        }
    }

    JsonObject getFlight(String ap, Map<String, String> q) {
        if (!flights.has(ap)) return err("Unknown airport: " + ap);
        JsonObject o = ok(), res = new JsonObject();
        o.addProperty("lastupdate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (q.containsKey("fid") || q.containsKey("type")) { // one flight
            JsonObject f = find(ap, q.getOrDefault("type", ""), q.getOrDefault("fid", ""));
            if (f == null) return err("Flight not found: " + q.get("type") + " " + q.get("fid") + " at " + ap);
            JsonArray a = new JsonArray();
            a.add(f);
            o.add("results", a);
            return o;
        }
        for (String type : new String[]{"arrival", "departure"}) {
            JsonArray a = new JsonArray();
            for (JsonElement e : flights.getAsJsonObject(ap).getAsJsonArray(type)) a.add(flight(ap, type, e.getAsJsonObject()));
            res.add(type, a);
        }
        o.add("results", res);
        return o;
    }

    JsonObject register(String ap, Map<String, String> q) {
        String type = q.getOrDefault("ftype", ""), fid = q.getOrDefault("fid", ""), dev = q.getOrDefault("devid", "");
        if (dev.isEmpty()) return err("Missing devid");
        if (find(ap, type, fid) == null) return err("Flight not found: " + type + " " + fid + " at " + ap);
        Follow f = null;
        for (Follow x : follows(dev)) if (x.airport().equals(ap) && x.type().equals(type) && x.fid().equals(fid)) f = x;
        if (f == null) follows.put("R" + nextReg, f = new Follow("R" + nextReg++, dev, ap, type, fid, q.getOrDefault("token", "")));
        JsonObject o = ok();
        o.addProperty("reg_id", f.regId());
        return o;
    }

    JsonObject find(String ap, String type, String fid) {
        if (!flights.has(ap) || !(type.equals("arrival") || type.equals("departure"))) return null;
        for (JsonElement e : flights.getAsJsonObject(ap).getAsJsonArray(type))
            if (e.getAsJsonObject().get("id").getAsString().equals(fid)) return flight(ap, type, e.getAsJsonObject());
        return null;
    }

    /** A stored flight as the service sends it: dated today, with direction and airport. */
    static JsonObject flight(String ap, String type, JsonObject src) {
        JsonObject f = new JsonObject();
        for (String k : KEYS) f.add(k, switch (k) {
            case "flight_date" -> new JsonPrimitive(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            case "direction" -> new JsonPrimitive(type);
            case "airport" -> new JsonPrimitive(ap);
            case "shared_flights" -> src.has(k) ? src.get(k).deepCopy() : new JsonArray();
            default -> src.get(k);
        });
        return f;
    }

    /** An ad / highlight with its link and image as absolute URLs of this server. */
    static JsonObject item(JsonObject src, String base) {
        JsonObject o = new JsonObject();
        o.add("name", src.get("name"));
        o.addProperty("url", base + "/api_v01/" + src.get("url").getAsString());
        o.addProperty("image", base + "/api_v01/images/" + src.get("image").getAsString());
        return o;
    }

    static Map<String, String> params(String raw, Map<String, String> m) {
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

    static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("is_error", false); o.addProperty("message", ""); return o; }
    static JsonObject err(String msg) { JsonObject o = new JsonObject(); o.addProperty("is_error", true); o.addProperty("message", msg); return o; }
    static Reply ok(String key, JsonElement v) { JsonObject o = ok(); o.add(key, v); return json(200, o); }
    static Reply json(int status, JsonObject o) { return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8)); }
    static Reply page(int status, String body) { // the title is the page's heading
        return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + body.replaceAll("^<h1>(.*?)</h1>.*|.*", "$1") + "</title></head><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    /** [width, height, colour1, colour2]: a diagonal gradient with a white arrow. */
    static byte[] png(JsonArray spec) throws IOException {
        int w = spec.get(0).getAsInt(), h = spec.get(1).getAsInt();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.decode(spec.get(2).getAsString()), w, h, Color.decode(spec.get(3).getAsString())));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[]{w / 4, w * 3 / 4, w / 4}, new int[]{h / 4, h / 2, h * 3 / 4}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
