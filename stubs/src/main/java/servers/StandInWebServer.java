// Stand-in for the league's web servers (events, time trials, race results, menu pages): answers the paths the mod calls, from what it was sent or from files in <runDir>/web/.
package servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Plain HTTP server on 127.0.0.1. Paths answered (the mod's URLs with the host replaced by the
 * {@code bodkin.web} property):
 * <ul>
 * <li>{@code /bodkinBoats/update_event_info.php?password=&time=&ip=&version=}: updates the event info
 *     ("KEEP" keeps the time; an empty ip means no server is up) and answers it as JSON.</li>
 * <li>{@code /bodkinBoats/event_info.json}: the event info, {@code {"ip": ...}}; it starts from
 *     {@code <runDir>/web/event_info.json} when present, else {@code {"ip": ""}}.</li>
 * <li>{@code /bodkinBoats/submit_time_trial_time.php?password=&time=&track=&username=}: keeps the time.</li>
 * <li>{@code /bodkinBoats/time_trials_api/start_instance.php?track=}: answers the port written in
 *     {@code <runDir>/web/tt_instance_port.txt} (503 when absent).</li>
 * <li>{@code /bodkinBoats/time_trials_api/get_server.php?port=}: "online" when something listens on
 *     127.0.0.1 at that port, else "offline".</li>
 * <li>{@code /bodkinBoats/get_race.php?season=&race=}: {@code <runDir>/web/races/<season>/<race>.json}
 *     as it is (404 when absent).</li>
 * <li>{@code /bodkinBoats/get_season_standings.php?season=}: {@code <runDir>/web/standings/<season>.json}
 *     when present, else the points of the season's race files summed per name.</li>
 * <li>{@code /bodkin-boats-league/in_game/main_menu.php}: {@code <runDir>/web/main_menu.html} when
 *     present, else a plain page with the operation links the title screen acts on.</li>
 * <li>{@code /stand-in/submitted_times}, {@code /stand-in/event_info_updates},
 *     {@code /stand-in/started_instances}: what it was sent, as JSON.</li>
 * <li>Any other path: the file of that path under {@code <runDir>/web/} (about pages etc.), else 404.</li>
 * </ul>
 * Every request is printed to stdout and appended to {@code <runDir>/stand-in-web.log}; passwords are
 * neither printed nor kept.
 */
public final class StandInWebServer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final HttpServer server;
    private final Path webDir;
    private final Path logFile;
    private final JsonObject eventInfo;
    private final List<Map<String, String>> eventInfoUpdates = new ArrayList<>();
    private final List<Map<String, String>> submittedTimes = new ArrayList<>();
    private final List<Map<String, String>> startedInstances = new ArrayList<>();

    private StandInWebServer(Path runDir, int port) throws IOException {
        this.webDir = runDir.resolve("web");
        this.logFile = runDir.resolve("stand-in-web.log");
        Files.createDirectories(runDir);
        Path eventFile = webDir.resolve("event_info.json");
        this.eventInfo = Files.isRegularFile(eventFile)
                ? JsonParser.parseString(Files.readString(eventFile)).getAsJsonObject()
                : new JsonObject();
        if (!eventInfo.has("ip")) {
            eventInfo.addProperty("ip", "");
        }
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = any free one); see {@link #port()}. */
    public static StandInWebServer start(Path runDir, int port) throws IOException {
        StandInWebServer web = new StandInWebServer(runDir, port);
        // The dispatcher thread takes its daemon flag from the thread starting it, so a daemon
        // starter keeps the server from holding the JVM open.
        Thread starter = new Thread(web.server::start, "stand-in-web-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        web.log("started on " + web.baseUrl() + ", data folder " + web.webDir);
        return web;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the {@code bodkin.web} property, e.g. {@code http://127.0.0.1:41234}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> submittedTimes() {
        return new ArrayList<>(submittedTimes);
    }

    public synchronized List<Map<String, String>> eventInfoUpdates() {
        return new ArrayList<>(eventInfoUpdates);
    }

    public synchronized List<Map<String, String>> startedInstances() {
        return new ArrayList<>(startedInstances);
    }

    public synchronized String eventInfoJson() {
        return eventInfo.toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code;
        String type = "application/json";
        String body;
        try {
            switch (path) {
                case "/bodkinBoats/update_event_info.php" -> {
                    Map<String, String> update = received(query, "time", "ip", "version");
                    eventInfoUpdates.add(update);
                    String time = query.getOrDefault("time", "KEEP");
                    if (!time.equals("KEEP")) {
                        eventInfo.addProperty("time", time);
                    }
                    eventInfo.addProperty("ip", query.getOrDefault("ip", ""));
                    if (query.containsKey("version")) {
                        eventInfo.addProperty("version", query.get("version"));
                    }
                    log("event info update " + update + " -> " + eventInfo);
                    code = 200;
                    body = eventInfo.toString();
                }
                case "/bodkinBoats/event_info.json" -> {
                    code = 200;
                    body = eventInfo.toString();
                }
                case "/bodkinBoats/submit_time_trial_time.php" -> {
                    String time = query.get("time");
                    if (time == null || !time.matches("-?\\d+") || !query.containsKey("track")
                            || !query.containsKey("username")) {
                        code = 400;
                        body = "{\"status\":\"error\",\"message\":\"time (ms), track and username are needed\"}";
                    } else {
                        Map<String, String> entry = received(query, "track", "username", "time");
                        submittedTimes.add(entry);
                        log("time-trial time submitted " + entry);
                        code = 200;
                        body = "{\"status\":\"ok\",\"count\":" + submittedTimes.size() + "}";
                    }
                }
                case "/bodkinBoats/time_trials_api/start_instance.php" -> {
                    Map<String, String> entry = received(query, "track");
                    startedInstances.add(entry);
                    Path portFile = webDir.resolve("tt_instance_port.txt");
                    type = "text/plain";
                    if (Files.isRegularFile(portFile)) {
                        code = 200;
                        body = Files.readString(portFile).trim();
                    } else {
                        code = 503;
                        body = "no time-trial server: " + portFile + " is absent";
                    }
                    log("time-trial instance asked " + entry + " -> " + code + " " + body);
                }
                case "/bodkinBoats/time_trials_api/get_server.php" -> {
                    type = "text/plain";
                    code = 200;
                    body = listening(query.get("port")) ? "online" : "offline";
                }
                case "/bodkinBoats/get_race.php" -> {
                    Path file = dataFile("races", query.get("season"), query.get("race"));
                    if (file != null && Files.isRegularFile(file)) {
                        code = 200;
                        body = Files.readString(file);
                    } else {
                        code = 404;
                        body = "{\"status\":\"error\",\"message\":\"no race file " + file + "\"}";
                    }
                }
                case "/bodkinBoats/get_season_standings.php" -> {
                    Path file = dataFile("standings", query.get("season"));
                    if (file != null && Files.isRegularFile(file)) {
                        code = 200;
                        body = Files.readString(file);
                    } else if (file != null) {
                        code = 200;
                        body = summedStandings(query.get("season"));
                    } else {
                        code = 400;
                        body = "{\"status\":\"error\",\"message\":\"bad season\"}";
                    }
                }
                case "/bodkin-boats-league/in_game/main_menu.php" -> {
                    Path file = webDir.resolve("main_menu.html");
                    type = "text/html; charset=utf-8";
                    code = 200;
                    body = Files.isRegularFile(file) ? Files.readString(file) : defaultMenuPage();
                }
                case "/stand-in/submitted_times" -> {
                    code = 200;
                    body = GSON.toJson(submittedTimes);
                }
                case "/stand-in/event_info_updates" -> {
                    code = 200;
                    body = GSON.toJson(eventInfoUpdates);
                }
                case "/stand-in/started_instances" -> {
                    code = 200;
                    body = GSON.toJson(startedInstances);
                }
                default -> {
                    Path file = staticFile(path);
                    if (file != null && Files.isRegularFile(file)) {
                        code = 200;
                        type = contentType(file);
                        body = Files.readString(file);
                    } else {
                        code = 404;
                        type = "text/plain";
                        body = "not found: " + path;
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            body = e.toString();
        }
        log(exchange.getRequestMethod() + " " + path + maskedQuery(exchange.getRequestURI().getRawQuery())
                + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The named parameters as sent (never the password), with the time received. */
    private static Map<String, String> received(Map<String, String> query, String... names) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (String name : names) {
            if (query.containsKey(name)) {
                entry.put(name, query.get(name));
            }
        }
        if (query.containsKey("password")) {
            entry.put("passwordGiven", String.valueOf(!query.get("password").isEmpty()));
        }
        entry.put("receivedAt", Instant.now().toString());
        return entry;
    }

    private static boolean listening(String port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** {@code <webDir>/<folder>/<a>/<b>.json}; null when a name is missing or not a plain name. */
    private Path dataFile(String folder, String... names) {
        Path dir = webDir.resolve(folder);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
                return null;
            }
            dir = dir.resolve(i == names.length - 1 ? name + ".json" : name);
        }
        return dir;
    }

    /** Points of every race file of the season, summed per name, highest first. */
    private String summedStandings(String season) throws IOException {
        Map<String, Double> points = new LinkedHashMap<>();
        Path dir = webDir.resolve("races").resolve(season);
        if (Files.isDirectory(dir)) {
            List<Path> files;
            try (Stream<Path> list = Files.list(dir)) {
                files = list.filter(p -> p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                JsonElement players = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("players");
                if (players == null) {
                    continue;
                }
                for (JsonElement player : players.getAsJsonArray()) {
                    JsonObject p = player.getAsJsonObject();
                    double value;
                    try {
                        value = Double.parseDouble(p.get("points").getAsString());
                    } catch (Exception e) {
                        value = 0;
                    }
                    points.merge(p.get("name").getAsString(), value, Double::sum);
                }
            }
        }
        JsonArray standings = new JsonArray();
        points.entrySet().stream()
                .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                .forEach(e -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", e.getKey());
                    double v = e.getValue();
                    row.addProperty("points", v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
                    standings.add(row);
                });
        JsonObject root = new JsonObject();
        root.add("standings", standings);
        return root.toString();
    }

    /** Links to the operations BbTitleScreen acts on, relative so they stay on this origin. */
    private String defaultMenuPage() {
        String ip = eventInfo.get("ip").getAsString();
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Bodkin Boats League</title></head><body><ul>");
        if (!ip.isEmpty()) {
            page.append("<li><a href=\"?operation=connect&ip=").append(escape(encode(ip)))
                    .append("&name=Event\">Join event (").append(escape(ip)).append(")</a></li>");
        }
        page.append("<li><a href=\"?operation=startTtServer&amp;track=Loop\">Time trial: Loop</a></li>")
                .append("<li><a href=\"?operation=options\">Options</a></li>")
                .append("<li><a href=\"?operation=vanilla\">Vanilla menu</a></li>")
                .append("<li><a href=\"?operation=quit\">Quit</a></li>")
                .append("</ul></body></html>");
        return page.toString();
    }

    private Path staticFile(String path) {
        Path file = webDir.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(webDir.normalize()) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".php")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".css")) {
            return "text/css";
        } else if (name.endsWith(".js")) {
            return "text/javascript";
        }
        return "text/plain; charset=utf-8";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(name, value);
        }
        return query;
    }

    private static String maskedQuery(String rawQuery) {
        return rawQuery == null ? "" : "?" + rawQuery.replaceAll("(^|&)password=[^&]*", "$1password=***");
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void log(String line) {
        String stamped = Instant.now() + " [stand-in web] " + line;
        System.out.println("[stand-in web] " + line);
        try {
            Files.writeString(logFile, stamped + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[stand-in web] cannot write " + logFile + ": " + e);
        }
    }
}
