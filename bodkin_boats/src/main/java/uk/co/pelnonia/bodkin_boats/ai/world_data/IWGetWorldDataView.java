/*
 * Shared slip lookup for the minimap code, so it can read either the cache or the live world.
 */
package uk.co.pelnonia.bodkin_boats.ai.world_data;

import net.minecraft.class_2338;

public interface IWGetWorldDataView {
    float getBlockSlip(class_2338 blockPos);
}
