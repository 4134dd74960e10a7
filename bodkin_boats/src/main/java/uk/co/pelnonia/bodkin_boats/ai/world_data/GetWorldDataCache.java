/*
 * Precomputes slip values over a rectangle of x and z at one height, so lookups become array
 * reads. The constructor fills every cell through GetWorldData.getBlockSlipValue, one block below
 * yLevel. getBlockSlip then answers from the array, ignores the y of the position it is given, and
 * returns 0 outside the bounds.
 */
package uk.co.pelnonia.bodkin_boats.ai.world_data;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class GetWorldDataCache implements IWGetWorldDataView {
    int minX;
    int minZ;
    int maxX;
    int maxZ;
    int yLevel;
    float[] data;

    public GetWorldDataCache(class_1937 world, int minX, int minZ, int maxX, int maxZ, int yLevel){
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.yLevel = yLevel;

        // Bounds are inclusive, so 1001 by 1001 blocks need 1,002,001 floats.
        this.data = new float[(maxX - minX + 1) * (maxZ - minZ + 1)];

        int i = 0;
        for(int x = minX; x <= maxX; x++){
            for(int z = minZ; z <= maxZ; z++){
                int index = this.positionToIndex(x, z);
                // Progress is printed when the index, not the counter, is a multiple of 1000.
                if(index % 1000 == 0) {
                    System.out.println("Caching block: " + i + "/" + data.length);
                }
                i++;

                try {
                    this.data[index] = GetWorldData.getBlockSlipValue(world, new class_2338(x, yLevel-1, z));
                }
                catch (Exception e){
                    e.printStackTrace();
                    System.out.println("Unable to cache blocks");
                    // Rethrows so that construction fails instead of leaving a partly filled
                    // cache.
                    throw e;
                }
            }
        }

        System.out.println("Finished caching blocks.");
    }

    // Returns -1 for positions outside the cached area
    private int positionToIndex(int x, int z){
        if(x > this.maxX || x < this.minX || z > this.maxZ || z < this.minZ){
            return -1;
        }

        int width = this.maxX - this.minX + 1;

        // Rows run along x, with one row per z: with minX=0, minZ=0 and maxX=2, position (1,2)
        // maps to 2*3+1=7.
        return (z - this.minZ) * width + (x - this.minX);
    }

    @Override
    public float getBlockSlip(class_2338 blockPos) {
        int index = positionToIndex(blockPos.method_10263(), blockPos.method_10260());
        if(index == -1){
            return 0;
        }

        return this.data[index];
    }
}
