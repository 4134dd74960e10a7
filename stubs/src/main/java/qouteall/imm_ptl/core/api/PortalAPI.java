// Stand-in for Immersive Portals' API: chunk loaders are kept per player and per server (no chunks are loaded).
package qouteall.imm_ptl.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;

public final class PortalAPI {
    private static final Map<class_3222, List<ChunkLoader>> PLAYER_LOADERS = new WeakHashMap<>();
    private static final Map<MinecraftServer, List<ChunkLoader>> GLOBAL_LOADERS = new WeakHashMap<>();

    private PortalAPI() {
    }

    /**
     * This stub only records the loader; in Immersive Portals the loader's chunks are loaded and
     * sent to the player.
     */
    public static synchronized void addChunkLoaderForPlayer(class_3222 player, ChunkLoader chunkLoader) {
        PLAYER_LOADERS.computeIfAbsent(player, key -> new ArrayList<>()).add(chunkLoader);
    }

    public static synchronized void addGlobalChunkLoader(MinecraftServer server, ChunkLoader chunkLoader) {
        GLOBAL_LOADERS.computeIfAbsent(server, key -> new ArrayList<>()).add(chunkLoader);
    }

    // ---- read by the host and tests ----

    public static synchronized List<ChunkLoader> getChunkLoadersForPlayer(class_3222 player) {
        return List.copyOf(PLAYER_LOADERS.getOrDefault(player, Collections.emptyList()));
    }

    public static synchronized List<ChunkLoader> getGlobalChunkLoaders(MinecraftServer server) {
        return List.copyOf(GLOBAL_LOADERS.getOrDefault(server, Collections.emptyList()));
    }
}
