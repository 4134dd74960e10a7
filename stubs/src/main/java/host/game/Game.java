// Stand-in for the game's start: single-player as the game runs it (title screen, integrated server, one operator player, 20 ticks a second) with a console of typed lines.
package host.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Host;
import host.ModMetadata;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_500;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;
import qouteall.imm_ptl.core.render.GuiPortalRendering;
import servers.StandInServers;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;

/**
 * The program as single-player runs it. {@link #start(String[])} is what {@code host.Main} calls: it starts
 * the game in the run folder (system property {@code bodkin.runDir}, default {@code run}), reads console
 * lines from stdin on their own thread and runs them on the loop's thread, one a tick, at 20 ticks a
 * second; end of input is {@code quit}. Tests use the same code without stdin or pacing:
 * {@code Game game = Game.start(runDir); game.run("/boat"); game.tick(20); game.lines(); game.stop();}.
 *
 * <p>Console: {@code /command} runs as the player (client commands on the client, others sent to the
 * server as a command packet); {@code press|hold|release <key>}, {@code click <button label>},
 * {@code escape}, {@code screen}, {@code hud}, {@code debug}, {@code leave}, {@code rejoin}, {@code wait <ticks>},
 * {@code use [x y z]}, {@code add_player <name> [uuid]}, {@code remove_player <name>}, {@code as <name> /command},
 * {@code restart}, {@code quit}, {@code help}. Options of {@link #start(String[])}: {@code --dedicated} (a
 * dedicated server that the client joins from its title screen), {@code --unpaced} (no real-time pacing; one
 * tick after each line). Printed lines carry their kind: {@code [chat]}, {@code [title]},
 * {@code [subtitle]}, {@code [actionbar]}, {@code [feedback]}, {@code [error]}, {@code [hud]},
 * {@code [screen]}, {@code [debug]}, {@code [game]}, {@code [net]}, {@code [sound]}; what another player is shown starts with its name.
 */
public final class Game {
    private static final int TICK_MILLIS = 50;
    /** HUD text that keeps changing (speed, timers) is printed at most once per this many ticks; a screen's once a second. */
    private static final int HUD_EVERY = 100;
    private static final int SCREEN_EVERY = 20;
    private static final String END_OF_INPUT = new String("end of input");
    private static volatile Game current;

    private final Path runDir;
    private final boolean paced;
    private final boolean dedicated;
    private final List<String> lines = new ArrayList<>();
    private final Map<String, Integer> errorCounts = new HashMap<>();
    private final List<class_304> releaseNextTick = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private class_310 client;
    private MinecraftServer server;
    private Connection connection;
    private final OtherPlayers otherPlayers = new OtherPlayers(this);
    private boolean serverRunning;
    private boolean running = true;
    private long ticks;
    private List<String> printedHud = List.of();
    private long printedHudTick = -HUD_EVERY;
    private String printedScreen = "";
    private long printedScreenTick = -SCREEN_EVERY;

    private Game(Path runDir, boolean paced, boolean dedicated) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.paced = paced;
        this.dedicated = dedicated;
    }

    // ---- start ----

    /** host.Main: the game with its console on stdin; exits the JVM when it stops. Options: --dedicated, --unpaced. */
    public static void start(String[] args) {
        List<String> options = List.of(args);
        boolean paced = !options.contains("--unpaced");
        Game game = start(Path.of(System.getProperty("bodkin.runDir", "run")), paced, options.contains("--dedicated"));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    input.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            input.add(END_OF_INPUT);
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (game.isRunning()) {
            String line;
            try {
                // Unpaced, the game waits for each line, so a script gets the same ticks however fast it is read.
                line = paced ? input.poll() : input.take();
            } catch (InterruptedException e) {
                line = END_OF_INPUT;
            }
            if (line == END_OF_INPUT) {
                line = "quit";
            }
            if (line != null) {
                game.run(line);
            }
            if (game.isRunning()) {
                game.tick(1);
            }
        }
        System.out.flush();
        System.exit(0);
    }

    /** Starts the game in the run folder without pacing (for tests): returns once the player has joined. */
    public static Game start(Path runDir) {
        return start(runDir, false);
    }

    /** Starts the game in the run folder; paced means a tick takes 50 ms of real time. */
    public static Game start(Path runDir, boolean paced) {
        return start(runDir, paced, false);
    }

    /** Starts the game in the run folder, its server dedicated (joined from the client) or integrated. */
    public static synchronized Game start(Path runDir, boolean paced, boolean dedicated) {
        Game game = new Game(runDir, paced, dedicated);
        current = game;
        game.boot();
        return game;
    }

    /** The game started last (or null). */
    public static Game current() {
        return current;
    }

    private void boot() {
        try {
            Files.createDirectories(runDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the run folder " + runDir, e);
        }
        System.setProperty("bodkin.runDir", runDir.toString());
        System.setProperty("fabric.gameDir", runDir.toString());
        FabricLoader.getInstance().setGameDir(runDir);
        StandInServers.start(runDir);

        Host host = Host.get();
        for (ModMetadata mod : host.mods()) {
            FabricLoader.getInstance().addMod(mod.id(), mod.name(), mod.version());
            loadTranslations(host, mod.id());
        }
        print("[game] run folder " + runDir);

        // The game makes its client first; the loader runs the entrypoints while it starts.
        String username = System.getProperty("bodkin.username", "Player");
        // The account's id as the launcher hands it in (bodkin.uuid), else the offline id of the name.
        String account = System.getProperty("bodkin.uuid", "");
        UUID uuid = !account.isEmpty() ? UUID.fromString(account) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        client = new class_310(runDir.toFile(), username, uuid);
        // The game registers its own blocks before the mods' entrypoints run.
        class_2246.field_10124.method_9564();
        host.runMainEntrypoints();
        host.runClientEntrypoints();
        client.method_1561().setFactoryLookup(EntityRendererRegistry.factories()::get);
        EntityModelLayerRegistry.registerInto(client.method_31974());
        client.field_1705.messageListener = (kind, text) -> print("[" + kind + "] " + text.getString());
        client.method_1483().playListener = sound -> print("[sound] " + sound.method_4775() + " pitch " + sound.method_4782());
        client.hudRenderHook = context -> {
            guard("HUD callbacks", () -> HudRenderCallback.EVENT.invoker().onHudRender(context, client.method_60646()));
            guard("racing scoreboard", () -> RacingScoreboardClient.renderCustomScoreboard(context));
        };
        client.worldRenderHook = () -> {
            WorldRenderContext context = new WorldRenderContext(new class_4587(), client.field_1773.method_19418(),
                    class_4597.DISCARD, client.field_1687, client.method_60646());
            guard("world render (after entities)", () -> WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context));
            guard("world render (last)", () -> WorldRenderEvents.LAST.invoker().onLast(context));
        };
        client.disconnectListener = () -> {
            if (connection != null) {
                connection.leave();
            }
        };
        // Connecting to any address means joining this game's own world.
        client.connectHandler = (screen, address, info) -> later(this::join);

        if (dedicated) {
            // A dedicated server is up before any client connects to it.
            startServer();
        }
        client.openFirstScreen();
        for (int i = 0; i < 5; i++) {
            tick(1);
        }
        if (!screenKey().equals(printedScreen)) {
            printScreen();
        }

        if (dedicated) {
            // The player connects from the client to the server on this machine, as to any remote server.
            class_412.method_36877(client.field_1755, client, class_639.method_2950("localhost"),
                    new class_642("Dedicated server", "localhost", class_642.class_8678.field_45611), false, null);
            tick(1);
        } else {
            startServer();
            join();
        }
    }

    private void loadTranslations(Host host, String modId) {
        String path = "assets/" + modId + "/lang/en_us.json";
        try (InputStream in = host.classLoader().getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                class_2561.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            print("[error] cannot read " + path + ": " + e);
        }
    }

    private void startServer() {
        server = new MinecraftServer(runDir);
        server.setDedicated(dedicated);
        server.messageSink = (kind, text) -> {
            // A broadcast reaches each joined player as its own chat or action-bar text; the server's log is printed while the console's player is away.
            if (!((kind.equals("chat") || kind.equals("actionbar")) && connection != null && connection.isJoined())) {
                print("[" + kind + "] " + text.getString());
            }
        };
        class_3222.messageListener = (player, kind, text) -> {
            if (connection == null || player != connection.serverPlayer()) {
                if (otherPlayers.has(player)) {
                    print("[" + player.method_7334().getName() + "] [" + kind + "] " + text.getString());
                }
                return;
            }
            client.execute(() -> {
                switch (kind) {
                    case class_3222.TITLE -> client.field_1705.method_34004(text);
                    case class_3222.SUBTITLE -> client.field_1705.method_34002(text);
                    case class_3222.ACTION_BAR -> client.field_1705.method_1758(text, false);
                    default -> client.field_1705.addChatMessage(text);
                }
            });
        };
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null, null);
        GameCommands.register(server.method_3734().method_9235());
        connection = new Connection(this, server, client);
        serverRunning = true;
        guard("world load", () -> ServerWorldEvents.LOAD.invoker().onWorldLoad(server, server.method_30002()));
        guard("server started", () -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server));
        print("[game] " + serverKind() + " server started" + (dedicated ? ", its working folder " + runDir : ""));
    }

    private String serverKind() {
        return dedicated ? "dedicated" : "integrated";
    }

    private void join() {
        if (!serverRunning) {
            print("[error] no server is running (restart starts it)");
        } else if (!connection.isJoined()) {
            guard("join", connection::join);
        }
    }

    // ---- the loop ----

    /** Runs n ticks of server, client and frame (50 ms each when paced). */
    public synchronized void tick(int n) {
        for (int i = 0; i < n && running; i++) {
            long start = System.nanoTime();
            tickOnce();
            if (paced) {
                long left = TICK_MILLIS - (System.nanoTime() - start) / 1_000_000;
                if (left > 0) {
                    try {
                        Thread.sleep(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } else {
                // Unpaced, background work on the common pool still gets up to the tick's real 50 ms.
                ForkJoinPool.commonPool().awaitQuiescence(TICK_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void tickOnce() {
        List<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        actions.forEach(Runnable::run);

        if (serverRunning) {
            guard("server tick", () -> ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server));
            guard("server tick", server::tick);
            guard("server to client", connection::afterServerTick);
            if (!server.isRunning()) {
                print("[game] the server stopped itself");
                stopServer();
            }
        }

        guard("client tick", client::method_1574);
        class_638 world = client.field_1687;
        if (world != null) {
            guard("client world tick", world::tickEntities);
            guard("client world tick", () -> ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(world));
        }

        guard("frame", () -> client.renderFrame(1.0f));
        guard("frame", GuiPortalRendering::onRenderFrame);
        // A pressed key is down for the whole tick (world-tick listeners read it too), then released.
        for (class_304 key : releaseNextTick) {
            key.release();
        }
        releaseNextTick.clear();
        printChanges();
        ticks++;
        if (!client.isRunning()) {
            // The client was asked to stop (a quit button): the game ends as the game does.
            print("[game] the client asked to stop");
            stop();
        }
    }

    private void later(Runnable action) {
        pending.add(action);
    }

    /** Runs a part of the tick; an exception (from the mod's code or a stand-in) is printed, the game goes on. */
    private void guard(String what, Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            String key = what + ": " + t;
            int count = errorCounts.merge(key, 1, Integer::sum);
            if (count == 1) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                print("[error] " + key);
                System.err.println(trace);
            } else if (count == 10 || count % 200 == 0) {
                print("[error] " + key + " (" + count + " times)");
            }
        }
    }

    // ---- what is printed ----

    /** Prints a line and keeps it (see {@link #lines()}). */
    public void print(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return List.copyOf(lines);
        }
    }

    /** The lines printed from this index on (index from {@code lines().size()} earlier). */
    public List<String> linesFrom(int index) {
        synchronized (lines) {
            return List.copyOf(lines.subList(Math.min(index, lines.size()), lines.size()));
        }
    }

    private void printChanges() {
        List<String> hud = client.getLastHudText();
        if (!hud.equals(printedHud) && ticks - printedHudTick >= HUD_EVERY) {
            printHud();
        }
        if (!screenKey().equals(printedScreen)
                && (ticks - printedScreenTick >= SCREEN_EVERY || !screenName().equals(printedScreenName()))) {
            printScreen();
        }
    }

    private void printHud() {
        List<String> hud = client.getLastHudText();
        printedHud = hud;
        printedHudTick = ticks;
        if (hud.isEmpty()) {
            print("[hud] (nothing drawn)");
        }
        for (String line : hud) {
            print("[hud] " + line);
        }
    }

    private String screenName() {
        class_437 screen = client.field_1755;
        return screen == null ? "(no screen)" : screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"";
    }

    private String printedScreenName() {
        int end = printedScreen.indexOf('\n');
        return end < 0 ? printedScreen : printedScreen.substring(0, end);
    }

    private String screenKey() {
        StringBuilder key = new StringBuilder(screenName());
        if (client.field_1755 != null) {
            for (String line : client.getLastScreenText()) {
                key.append('\n').append(line);
            }
        }
        return key.toString();
    }

    private void printScreen() {
        printedScreen = screenKey();
        printedScreenTick = ticks;
        print("[screen] " + screenName());
        if (client.field_1755 != null) {
            for (String line : client.getLastScreenText()) {
                print("[screen]   " + line);
            }
        }
    }

    // ---- the console ----

    /** Runs one console line, as typed (on the loop's thread, between ticks). */
    public synchronized void run(String line) {
        String typed = line.strip();
        if (typed.isEmpty() || typed.startsWith("#")) {
            return;
        }
        print("> " + typed);
        if (!running) {
            print("[error] the game has stopped");
            return;
        }
        if (typed.startsWith("/")) {
            guard("command", () -> command(typed.substring(1)));
            return;
        }
        int space = typed.indexOf(' ');
        String word = (space < 0 ? typed : typed.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : typed.substring(space + 1).strip();
        switch (word) {
            case "press", "hold", "release" -> key(word, rest);
            case "click" -> click(rest);
            case "escape", "esc" -> guard("escape", () -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                }
            });
            case "screen" -> printScreen();
            case "hud" -> printHud();
            case "debug" -> debug();
            case "leave" -> {
                if (connection != null && connection.isJoined()) {
                    // The game menu's Disconnect: a server joined from elsewhere is left for the title screen's multiplayer screen.
                    guard("leave", () -> client.method_56134(dedicated ? new class_500(new class_442()) : new class_442()));
                } else {
                    print("[error] not in a world");
                }
            }
            case "rejoin", "join" -> {
                if (connection != null && connection.isJoined()) {
                    guard("leave", client::method_18099);
                }
                join();
            }
            case "wait" -> {
                try {
                    tick(Integer.parseInt(rest));
                } catch (NumberFormatException e) {
                    print("[error] wait takes a number of ticks");
                }
            }
            case "restart" -> {
                stopServer();
                startServer();
            }
            case "use" -> use(rest);
            case "add_player" -> guard("add player", () -> otherPlayers.join(server, firstWord(rest), afterFirstWord(rest)));
            case "remove_player" -> guard("remove player", () -> otherPlayers.leave(server, rest));
            case "as" -> guard("as", () -> otherPlayers.run(server, firstWord(rest), afterFirstWord(rest)));
            case "quit", "stop", "exit" -> stop();
            case "help" -> print("[game] words: /command, press|hold|release <key>, click <button label or link text>, escape, "
                    + "screen, hud, debug, leave, rejoin, wait <ticks>, restart, use [x y z], add_player <name> [uuid], remove_player <name>, "
                    + "as <name> /command, quit; keys: " + keyNames());
            default -> print("[error] unknown word \"" + word + "\" (try help)");
        }
    }

    private static String firstWord(String text) {
        return text.split(" ")[0];
    }

    private static String afterFirstWord(String text) {
        return text.contains(" ") ? text.substring(text.indexOf(' ') + 1).strip() : "";
    }

    private void command(String command) throws RuntimeException {
        if (client.field_1724 == null) {
            print("[error] not in a world");
            return;
        }
        if (ClientCommandManager.isClientCommand(command)) {
            try {
                ClientCommandManager.execute(command, message -> print("[feedback] " + message.getString()));
            } catch (CommandSyntaxException e) {
                print("[error] " + e.getMessage());
            }
        } else {
            client.field_1724.field_3944.method_45730(command);
        }
    }

    /** What the game's debug screen shows of the client's player: position, facing, and its vehicle with its speed. */
    private void debug() {
        class_746 player = client.field_1724;
        if (player == null) {
            print("[error] not in a world");
            return;
        }
        float yaw = class_3532.method_15393(player.method_36454());
        String[] facing = {"south (Towards positive Z)", "west (Towards negative X)", "north (Towards negative Z)", "east (Towards positive X)"};
        print(String.format(Locale.ROOT, "[debug] XYZ: %.3f / %.5f / %.3f", player.method_23317(), player.method_23318(), player.method_23321()));
        print(String.format(Locale.ROOT, "[debug] Facing: %s (%.1f / %.1f)", facing[Math.round(yaw / 90.0f) & 3], yaw, player.method_36455()));
        class_1297 vehicle = player.method_5854();
        if (vehicle != null) {
            class_243 v = vehicle.method_18798();
            print(String.format(Locale.ROOT, "[debug] Vehicle: %s at %.3f / %.5f / %.3f facing %.1f, speed %.2f blocks/s, %s",
                    vehicle.getType(), vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321(),
                    class_3532.method_15393(vehicle.method_36454()), Math.hypot(v.field_1352, v.field_1350) * 20,
                    vehicle.method_24828() ? "on ground" : "in the air"));
        }
    }

    /** The held item used (a right-click), on the block at x y z when given. */
    private void use(String at) {
        if (connection == null || !connection.isJoined()) {
            print("[error] not in a world");
            return;
        }
        String[] xyz = at.isEmpty() ? new String[0] : at.split("\\s+");
        try {
            class_2338 pos = xyz.length == 3 ? new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])) : null;
            if (xyz.length != 0 && pos == null) {
                throw new NumberFormatException();
            }
            guard("use", () -> connection.use(pos));
        } catch (NumberFormatException e) {
            print("[error] use takes no block or a block's x y z");
        }
    }

    private void key(String word, String name) {
        class_304 key = findKey(name);
        if (key == null) {
            print("[error] no key binding \"" + name + "\"; keys: " + keyNames());
            return;
        }
        switch (word) {
            case "press" -> {
                key.press();
                releaseNextTick.add(key);
            }
            case "hold" -> key.press();
            default -> key.release();
        }
    }

    private static class_304 findKey(String name) {
        class_304 key = class_304.byId(name);
        if (key == null) {
            key = KeyBindingHelper.find(name);
        }
        if (key != null) {
            return key;
        }
        String wanted = name.toLowerCase(Locale.ROOT).replace(' ', '_');
        for (class_304 k : class_304.all()) {
            String id = k.method_1428().toLowerCase(Locale.ROOT);
            String shown = class_2561.method_43471(k.method_1428()).getString().toLowerCase(Locale.ROOT).replace(' ', '_');
            if (shown.equals(wanted) || id.endsWith("." + wanted)) {
                return k;
            }
        }
        return null;
    }

    private static String keyNames() {
        List<String> names = new ArrayList<>();
        for (class_304 k : class_304.all()) {
            names.add(k.method_1428());
        }
        return String.join(", ", names);
    }

    private void click(String label) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            print("[error] no screen is open");
            return;
        }
        List<class_4185> buttons = screen.buttons();
        String wanted = label.replace("[", "").replace("]", "").strip();
        class_4185 found = null;
        for (class_4185 b : buttons) {
            if (b.method_25369().getString().strip().equalsIgnoreCase(wanted)) {
                found = b;
                break;
            }
        }
        if (found == null) {
            for (class_4185 b : buttons) {
                if (b.method_25369().getString().toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT))) {
                    found = b;
                    break;
                }
            }
        }
        if (found == null && clickLink(screen, wanted)) {
            return;
        }
        if (found == null) {
            List<String> labels = new ArrayList<>();
            for (class_4185 b : buttons) {
                labels.add("[" + b.method_25369().getString() + "]");
            }
            for (MCEFBrowser browser : MCEF.openBrowsers()) {
                browser.getLinks().forEach(link -> labels.add("[link] " + link.text()));
            }
            print("[error] no button or link \"" + wanted + "\" on " + screenName() + "; " + String.join(" ", labels));
            return;
        }
        if (!found.field_22763) {
            print("[error] the button [" + found.method_25369().getString() + "] is not active");
            return;
        }
        guard("click", found::method_25306);
    }

    /** A link of a page a browser shows: the mouse is pressed and released on its row, as a person clicks it. */
    private boolean clickLink(class_437 screen, String wanted) {
        for (MCEFBrowser browser : MCEF.openBrowsers()) {
            MCEFBrowser.Link link = browser.getLinks().stream().filter(l -> l.text().equalsIgnoreCase(wanted)).findFirst()
                    .or(() -> browser.getLinks().stream()
                            .filter(l -> l.text().toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT))).findFirst())
                    .orElse(null);
            if (link != null) {
                int[] at = browser.linkPosition(link);
                double scale = client.method_22683().method_4495();
                int x = (int) (at[0] / scale);
                int y = (int) (at[1] / scale);
                guard("click", () -> {
                    client.setMousePosition(x, y);
                    screen.method_25402(x, y, 0);
                    screen.method_25406(x, y, 0);
                });
                return true;
            }
        }
        return false;
    }

    // ---- stop ----

    public boolean isRunning() {
        return running;
    }

    /** The player leaves, the server stops (SERVER_STOPPING, world UNLOAD, states saved), the stand-in web servers stop. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        if (connection != null && connection.isJoined()) {
            guard("leave", client::method_18099);
        }
        stopServer();
        StandInServers.stop();
        client.method_1592();
        running = false;
        print("[game] stopped");
    }

    private void stopServer() {
        if (!serverRunning) {
            return;
        }
        serverRunning = false;
        if (connection.isJoined() && dedicated) {
            // A dedicated server closes its players' connections as it stops.
            guard("leave", () -> connection.serverPlayer().field_13987.method_52396(class_2561.method_30163("Server closed")));
        } else if (connection.isJoined()) {
            guard("leave", client::method_18099);
        }
        guard("server stopping", () -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
        guard("world unload", () -> ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, server.method_30002()));
        guard("save", () -> server.method_3747(false));
        print("[game] " + serverKind() + " server stopped, world saved in " + runDir.resolve("world"));
    }

    // ---- for tests ----

    public Path runDir() {
        return runDir;
    }

    public class_310 client() {
        return client;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The joined server player, or null. */
    public class_3222 player() {
        return connection != null && connection.isJoined() ? connection.serverPlayer() : null;
    }

    OtherPlayers otherPlayers() {
        return otherPlayers;
    }

    public long ticks() {
        return ticks;
    }

    @Override
    public String toString() {
        return "Game[" + runDir + ", tick " + ticks + (running ? "" : ", stopped") + "]";
    }
}
