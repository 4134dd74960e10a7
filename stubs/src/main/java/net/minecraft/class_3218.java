// Stand-in for the game's server world (class_3218, ServerWorld): the world of a server, with its persistent states and scoreboard.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215(this);

    /** A server world whose persistent states live in dataDirectory (one file per state id). */
    public class_3218(MinecraftServer server, Path dataDirectory) {
        super(false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    public MinecraftServer method_8503() { return server; }

    public class_26 method_17983() { return persistentStateManager; }

    public class_3215 method_14178() { return chunkManager; }

    @Override
    public class_269 method_8428() { return server.method_3845(); }

    public class_269 method_14170() { return server.method_3845(); }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e instanceof class_3222 p) {
                players.add(p);
            }
        }
        return players;
    }

    public Iterable<class_1297> method_27909() { return new ArrayList<>(entityList()); }

    public class_1266 method_8404(class_2338 pos) { return new class_1266(1.5F); }

    /** Records count particles; returns how many were sent to players (all of them, one per player). */
    public int method_14199(class_2394 particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        logParticle(particle.id() + " x" + count + " at " + new class_243(x, y, z));
        return method_18456().size();
    }
}
