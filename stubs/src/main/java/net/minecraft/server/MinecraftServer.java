// Stand-in for the game's server (MinecraftServer): one overworld, a player manager, a command manager, queued tasks and a tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

/**
 * The host makes one with a run folder, joins players through {@link #method_3760()}, runs typed
 * commands through {@link #method_3734()} and calls {@link #tick()} 20 times a second. States are
 * saved under {@code <run folder>/world/data/<id>.dat} and placed blocks in {@code world/blocks.dat} every 100 ticks and on stop.
 */
public class MinecraftServer {
    /** Where messages meant for a person go: kind ("chat", "actionbar", "feedback", "error", "disconnect") and text. */
    public BiConsumer<String, class_2561> messageSink = (kind, text) -> System.out.println("[" + kind + "] " + text.getString());

    private final Path runDirectory;
    private final class_3218 overworld;
    private final class_3324 playerManager;
    private final class_2170 commandManager;
    private final class_269 scoreboard = new class_269();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean dedicated;
    private volatile boolean running = true;
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        this.overworld = new class_3218(this, runDirectory.resolve("world").resolve("data"));
        this.playerManager = new class_3324(this);
        this.commandManager = new class_2170();
    }

    /** A server in the folder named by the system property bodkin.runDir (default "run"). */
    public MinecraftServer() {
        this(Path.of(System.getProperty("bodkin.runDir", "run")));
    }

    public Path runDirectory() { return runDirectory; }

    public class_3218 method_30002() { return overworld; }

    public Iterable<class_3218> method_3738() { return java.util.List.of(overworld); }

    public class_3324 method_3760() { return playerManager; }

    public class_2170 method_3734() { return commandManager; }

    public class_269 method_3845() { return scoreboard; }

    /** Whether this is a dedicated server (false for the host's integrated one unless set). */
    public boolean method_3816() { return dedicated; }

    /** Whether players join from elsewhere; the same flag as method_3816 in the stand-in. */
    public boolean method_3860() { return dedicated; }

    public void setDedicated(boolean dedicated) { this.dedicated = dedicated; }

    public int method_3780() { return ticks; }

    public boolean isRunning() { return running; }

    /** Runs the task on the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, then the world's entities; states saved every 100 ticks. */
    public void tick() {
        ticks++;
        runTasks();
        overworld.tickEntities();
        if (ticks % 100 == 0) {
            saveAll();
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Writes every dirty persistent state and the world's placed blocks to the run folder. */
    public void saveAll() {
        overworld.method_17983().method_125();
        overworld.saveBlocks();
    }

    /** Stops the server: saves, and the host stops ticking it. */
    public void method_3747(boolean waitForShutdown) {
        running = false;
        saveAll();
    }
}
