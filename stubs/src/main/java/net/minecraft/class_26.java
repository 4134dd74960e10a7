// Stand-in for the game's persistent state manager (class_26): loads and saves states as one NBT file per id under a folder.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    public Path directory() { return directory; }

    /** The file a state id is saved in. */
    public Path file(String id) { return directory.resolve(id + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = file(id);
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    class_2487 root = class_2520.readRoot(in);
                    class_2487 data = root.method_10580("data") instanceof class_2487 c ? c : new class_2487();
                    // The data goes to the deserializer as read, with no upgrade by data version
                    // as the game's manager performs.
                    state = type.deserializer().apply(data, class_7225.class_7874.EMPTY);
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read " + file, e);
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** Writes every dirty state to its file and clears its flag. */
    public void method_125() {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            if (e.getValue().method_79()) {
                save(e.getKey(), e.getValue());
            }
        }
    }

    private void save(String id, class_18 state) {
        class_2487 root = new class_2487();
        root.method_10566("data", state.method_75(new class_2487(), class_7225.class_7874.EMPTY));
        try {
            Files.createDirectories(directory);
            Path tmp = directory.resolve(id + ".dat.tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                // Written uncompressed and with no data version beside the data, whereas the game
                // gzips these files and records a data version.
                class_2520.writeRoot(root, out);
            }
            Files.move(tmp, file(id), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save state " + id, e);
        }
        state.method_78(false);
    }
}
