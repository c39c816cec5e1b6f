/*
 * Stand-in for the two remote services the app calls: the JSON config host behind
 * AdsManager.URL_JSON (ad settings and the category list) and the wallpaper service that the
 * app's client async.Zedge calls (search, direct URL by id, images). Every answer is computed per
 * request from the files in stubs/server/data/ (read relative to the working directory).
 *
 * Run from the repository root:  java stubs/server/stubserver/WallpaperServer.java [port]
 * It binds 127.0.0.1 (default port 8080); tests call start(0) to get one on a free port.
 *
 *   GET /config                 -> config.json with ${SERVER} replaced by this server's URL
 *   GET /search?query=k&page=n  -> {"images":[{"id","title","imageUrl","licensed"}, ...]}, 10 a page
 *   GET /download/<id>          -> {"url":"<server>/image/<id>?w=720&h=1280"}
 *   GET /image/<id>?w=&h=       -> a w x h PNG filled with the wallpaper's colour
 *   errors                      -> a non-200 status with {"message":"..."}
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WallpaperServer {

    static final Path DATA = Path.of("stubs/server/data");
    static final int PAGE_SIZE = 10;

    record Wallpaper(String id, String title, String tags, boolean licensed, int colour) {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        String config = Files.readString(DATA.resolve("config.json"));
        // wallpapers.tsv: id, title, tags, licensed, colour (RRGGBB); '#' lines are comments
        Map<String, Wallpaper> walls = new LinkedHashMap<>();
        for (String line : Files.readAllLines(DATA.resolve("wallpapers.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            walls.put(f[0], new Wallpaper(f[0], f[1], f[2], Boolean.parseBoolean(f[3]), Integer.parseInt(f[4], 16)));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, config, walls);
            } catch (IllegalArgumentException e) {
                error(ex, 400, "Bad request: " + e.getMessage());
            } catch (Exception e) {
                error(ex, 500, e.toString());
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, String config, Map<String, Wallpaper> walls) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String server = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String[] path = ex.getRequestURI().getPath().split("/", 3); // "", command, id
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String id = path.length > 2 ? path[2] : "";
        Wallpaper wall = walls.get(id);

        switch (path.length > 1 ? path[1] : "") {
            case "config" -> json(ex, 200, config.replace("${SERVER}", server));
            case "search" -> {
                String keyword = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                int page = Integer.parseInt(query.getOrDefault("page", "1"));
                if (page < 1) throw new IllegalArgumentException("page starts at 1");
                StringJoiner images = new StringJoiner(",", "{\"images\":[", "]}");
                walls.values().stream()
                        .filter(w -> (w.title + " " + w.tags).toLowerCase(Locale.ROOT).contains(keyword))
                        .skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE)
                        .forEach(w -> images.add("{\"id\":" + str(w.id) + ",\"title\":" + str(w.title)
                                + ",\"imageUrl\":" + str(server + "/image/" + w.id + "?w=240&h=426")
                                + ",\"licensed\":" + w.licensed + "}"));
                json(ex, 200, images.toString());
            }
            case "download", "image" -> {
                if (wall == null) {
                    error(ex, 404, "Unknown wallpaper id: " + id);
                } else if (path[1].equals("download")) {
                    json(ex, 200, "{\"url\":" + str(server + "/image/" + id + "?w=720&h=1280") + "}");
                } else {
                    BufferedImage image = new BufferedImage(size(query, "w", 720), size(query, "h", 1280), BufferedImage.TYPE_INT_RGB);
                    Graphics g = image.getGraphics();
                    g.setColor(new Color(wall.colour));
                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    send(ex, 200, "image/png", png.toByteArray());
                }
            }
            default -> error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
        }
    }

    // A side of the image from the query, kept within 1..2000 pixels.
    static int size(Map<String, String> query, String key, int fallback) {
        return Math.min(Math.max(Integer.parseInt(query.getOrDefault(key, "" + fallback)), 1), 2000);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    // A JSON string literal: quotes, backslashes and control characters escaped.
    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static void error(HttpExchange ex, int status, String message) throws IOException {
        json(ex, status, "{\"message\":" + str(message) + "}");
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
