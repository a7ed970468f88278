/*
 * Serves HTTP on localhost, routing by path prefix: config.json with {base} replaced by the
 * request's Host, each station's EPG and the all-station playlist, both rebuilt per request from
 * schedule.tsv around the current hour, and other regular files inside the stubs folder, else 404.
 * The EPG lists six hourly programs from two hours ahead back to three past, newest first, chosen
 * by hour plus station index modulo the program count. The playlist fills each hour from three
 * past to one ahead with consecutive track lines, cuts the last at the hour's end, and sorts them
 * against now into past, present and at most three next. start returns the running server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the broadcaster's servers, which can't be had here: a small HTTP server on localhost
 * (JDK only). It serves the service configuration (config.json, whose URLs point back at this
 * server), each station's EPG (/epg/STATION.json, newest program first) and the playlist of all stations
 * (/playlist.json), both computed around the current time from schedule.tsv, and the other files of
 * this folder, such as the gallery images.
 *
 * Run from the project root: java stubs/ServiceStub.java [port]   (default 8089)
 * Tests start it with ServiceStub.start(port) and stop the returned server.
 */
public final class ServiceStub {

    public static final int DEFAULT_PORT = 8089;

    private static final Path FILES = Paths.get("stubs").toAbsolutePath().normalize();
    private static final String[] STATIONS = {"hr1", "hr2", "hr3", "hr4", "hrinfo", "youfm"};
    private static final long MINUTE = 60_000;
    private static final long HOUR = 60 * MINUTE;
    /** Hours of programs and tracks before the current one. */
    private static final int PAST_HOURS = 3;

    private ServiceStub() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Service stub on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ServiceStub::serveFile);
        server.createContext("/config.json", exchange -> sendJson(exchange,
                new String(Files.readAllBytes(FILES.resolve("config.json")), StandardCharsets.UTF_8)
                        .replace("{base}", "http://" + exchange.getRequestHeaders().getFirst("Host"))));
        server.createContext("/epg/", ServiceStub::serveEpg);
        server.createContext("/playlist.json", exchange -> sendJson(exchange, playlist(System.currentTimeMillis())));
        server.start();
        return server;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        String name = file.toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void serveEpg(HttpExchange exchange) throws IOException {
        String station = exchange.getRequestURI().getPath().replaceAll(".*/|\\.json$", "");
        int index = List.of(STATIONS).indexOf(station);
        if (index < 0) {
            send(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        long hour = System.currentTimeMillis() / HOUR * HOUR;
        List<String[]> programs = lines("program");
        List<String> json = new ArrayList<>();
        for (long start = hour + 2 * HOUR; start >= hour - PAST_HOURS * HOUR; start -= HOUR) {
            String[] program = programs.get(Math.floorMod(start / HOUR + index, programs.size()));
            String id = station + "-" + start;
            json.add("{\"id\":\"" + id + "\",\"title\":\"" + program[1] + "\",\"start\":" + start + ",\"end\":" + (start + HOUR)
                    + ",\"hasSongTitle\":" + program[2] + ",\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/program.html?id=" + id + "\"}");
        }
        sendJson(exchange, "[" + String.join(",", json) + "]");
    }

    /**
     * Every station's tracks of the past hours, grouped into past, present and the next three.
     */
    private static String playlist(long now) throws IOException {
        List<String[]> tracks = lines("track");
        long hour = now / HOUR * HOUR;
        List<String> stations = new ArrayList<>();
        for (int index = 0; index < STATIONS.length; index++) {
            List<String> past = new ArrayList<>();
            List<String> present = new ArrayList<>();
            List<String> next = new ArrayList<>();
            for (long slot = hour - PAST_HOURS * HOUR; slot <= hour + HOUR; slot += HOUR) {
                int line = Math.floorMod(slot / HOUR * 5 + index * 3, tracks.size());
                for (long start = slot; start < slot + HOUR; line++) {
                    String[] track = tracks.get(line % tracks.size());
                    long end = Math.min(start + Long.parseLong(track[2]) * MINUTE, slot + HOUR);
                    String json = "{\"id\":\"" + STATIONS[index] + "-" + start + "\",\"type\":\"" + track[1] + "\",\"artist\":\"" + track[3]
                            + "\",\"title\":\"" + track[4] + "\",\"start\":" + start + ",\"end\":" + end + "}";
                    if (end <= now) {
                        past.add(json);
                    } else if (start <= now) {
                        present.add(json);
                    } else if (next.size() < 3) {
                        next.add(json);
                    }
                    start = end;
                }
            }
            stations.add("\"" + STATIONS[index] + "\":{\"past\":[" + String.join(",", past) + "],\"present\":["
                    + String.join(",", present) + "],\"next\":[" + String.join(",", next) + "]}");
        }
        return "{" + String.join(",", stations) + "}";
    }

    /** The tab-separated fields of schedule.tsv's lines of that kind. */
    private static List<String[]> lines(String kind) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(FILES.resolve("schedule.tsv"))) {
            if (line.startsWith(kind + "\t")) {
                lines.add(line.split("\t", -1));
            }
        }
        return lines;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
