// Stand-in for Distant Horizons' client-server world: the doWorldGen target of DhClientServerWorldMixin; it only counts its world-gen passes.
package com.seibel.distanthorizons.core.world;

public class DhClientServerWorld {
    private int worldGenPasses = 0;

    public void doWorldGen() {
        worldGenPasses++;
    }

    public int getWorldGenPasses() {
        return worldGenPasses;
    }
}
