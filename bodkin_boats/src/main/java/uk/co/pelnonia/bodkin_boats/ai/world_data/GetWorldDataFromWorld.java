/*
 * Answers slip lookups straight from the live world on every call, with no caching, using the full
 * position including its y.
 */
package uk.co.pelnonia.bodkin_boats.ai.world_data;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class GetWorldDataFromWorld implements IWGetWorldDataView {
    class_1937 world;

    public GetWorldDataFromWorld(class_1937 world){
        this.world = world;
    }

    @Override
    public float getBlockSlip(class_2338 blockPos) {
        return GetWorldData.getBlockSlipValue(this.world, blockPos);
    }
}
