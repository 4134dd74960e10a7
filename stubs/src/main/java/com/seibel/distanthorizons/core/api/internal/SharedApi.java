// Stand-in for Distant Horizons' shared API: the applyChunkUpdate target of SharedApiMixin; it only counts the chunk updates it takes.
package com.seibel.distanthorizons.core.api.internal;

import com.seibel.distanthorizons.core.wrapperInterfaces.chunk.IChunkWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

public class SharedApi {
    private int appliedChunkUpdates = 0;

    public void applyChunkUpdate(IChunkWrapper chunkWrapper, ILevelWrapper level, boolean updateNeighborChunks) {
        appliedChunkUpdates++;
    }

    public int getAppliedChunkUpdates() {
        return appliedChunkUpdates;
    }
}
