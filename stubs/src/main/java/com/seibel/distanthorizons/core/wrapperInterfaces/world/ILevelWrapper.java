// Stand-in for Distant Horizons' level wrapper: only named by SharedApi.applyChunkUpdate's descriptor.
package com.seibel.distanthorizons.core.wrapperInterfaces.world;

public interface ILevelWrapper {
}
