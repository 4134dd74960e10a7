// Stand-in for the game's server world (class_3218, ServerWorld): the world of a server, with its persistent states, scoreboard and saved blocks.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * A server world that stores its placed blocks in one blocks.dat file beside the data directory,
 * read once when it is built and rewritten by saveBlocks only after a block change, unlike the
 * game, which keeps blocks in chunk region files.
 */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215(this);
    private final Path blocksFile;
    private boolean blocksChanged;

    /** A server world whose persistent states live in dataDirectory (one file per state id) and whose placed blocks are read from blocks.dat beside it. */
    public class_3218(MinecraftServer server, Path dataDirectory) {
        super(false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
        this.blocksFile = dataDirectory.resolveSibling("blocks.dat");
        loadBlocks();
    }

    @Override
    public boolean method_8501(class_2338 pos, class_2680 state) {
        boolean changed = super.method_8501(pos, state);
        blocksChanged |= changed;
        return changed;
    }

    /** The placed blocks, as the game keeps its chunks: each position ("x y z") holds its block's Name and Properties. */
    private void loadBlocks() {
        if (!Files.exists(blocksFile)) {
            return;
        }
        try (InputStream in = Files.newInputStream(blocksFile)) {
            for (Map.Entry<String, class_2520> e : class_2520.readRoot(in).entries().entrySet()) {
                String[] xyz = e.getKey().split(" ");
                class_2487 saved = (class_2487) e.getValue();
                class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(saved.method_10558("Name")));
                if (block == null) {
                    continue;
                }
                class_2680 state = block.method_9564();
                if (saved.method_10580("Properties") instanceof class_2487 properties) {
                    for (Map.Entry<String, class_2520> p : properties.entries().entrySet()) {
                        state = withProperty(state, p.getKey(), properties.method_10558(p.getKey()));
                    }
                }
                blocks.put(new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])).asLong(), state);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + blocksFile, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 withProperty(class_2680 state, String name, String value) {
        for (class_2769 property : state.values().keySet()) {
            for (Object v : property.method_11898()) {
                if (property.name().equals(name) && String.valueOf(v).equals(value)) {
                    return state.method_11657(property, (Comparable) v);
                }
            }
        }
        return state;
    }

    /** Writes the placed blocks when they changed since the last save (the server's save calls this). */
    public void saveBlocks() {
        if (!blocksChanged) {
            return;
        }
        class_2487 root = new class_2487();
        for (Map.Entry<Long, class_2680> e : blocks.entrySet()) {
            class_2338 pos = class_2338.fromLong(e.getKey());
            class_2487 saved = new class_2487();
            saved.method_10582("Name", String.valueOf(class_7923.field_41175.method_10221(e.getValue().method_26204())));
            class_2487 properties = new class_2487();
            e.getValue().values().forEach((property, v) -> properties.method_10582(property.name(), String.valueOf(v)));
            if (!properties.entries().isEmpty()) {
                saved.method_10566("Properties", properties);
            }
            root.method_10566(pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(), saved);
        }
        try {
            Files.createDirectories(blocksFile.getParent());
            try (OutputStream out = Files.newOutputStream(blocksFile)) {
                class_2520.writeRoot(root, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save " + blocksFile, e);
        }
        blocksChanged = false;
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

    /**
     * The local difficulty is fixed at 1.5 for every position, unlike the game, where it depends
     * on the difficulty setting, the time of day and the moon.
     */
    public class_1266 method_8404(class_2338 pos) { return new class_1266(1.5F); }

    /** Records count particles; returns how many were sent to players (all of them, one per player). */
    public int method_14199(class_2394 particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // The particles are only logged and every player in the world is counted, unlike the game,
        // which sends them to nearby players and counts only those.
        logParticle(particle.id() + " x" + count + " at " + new class_243(x, y, z));
        return method_18456().size();
    }
}
