// Stand-in for the game's server command source (class_2168, ServerCommandSource): who runs a command, with what permission, and where its messages go.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private final int permissionLevel;
    private final String name;
    /** Every message sent to this source (feedback and errors), in order. */
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    /** A source for the player, or for the console when player is null. */
    public class_2168(MinecraftServer server, class_3218 world, class_3222 player, int permissionLevel, String name) {
        this.server = server;
        this.world = world;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public MinecraftServer method_9211() { return server; }

    public class_3218 method_9225() { return world; }

    public String method_9214() { return name; }

    public boolean method_9259(int level) { return permissionLevel >= level; }

    public boolean method_43737() { return player != null; }

    /** The player running the command, or null. */
    public class_3222 method_44023() { return player; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send("feedback", feedback.get());
    }

    public void method_45068(class_2561 message) {
        send("feedback", message);
    }

    public void method_9213(class_2561 error) {
        send("error", error);
    }

    private void send(String kind, class_2561 text) {
        messages.add(text);
        server.messageSink.accept(kind, text);
    }
}
