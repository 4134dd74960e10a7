// Stand-in for Immersive Portals' chunk position in a dimension.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public record DimensionalChunkPos(class_5321<class_1937> dimension, int x, int z) {
}
