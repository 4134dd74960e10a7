// Stand-in for Distant Horizons' chunk wrapper: only named by SharedApi.applyChunkUpdate's descriptor.
package com.seibel.distanthorizons.core.wrapperInterfaces.chunk;

public interface IChunkWrapper {
}
