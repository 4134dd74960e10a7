/*
 * Chooses a pathfinding node type at (x, y, z) for mobs of class_1642 from the blocks around that
 * spot, and returns null for any other mob.
 */
package uk.co.pelnonia.bodkin_boats.entities;

import net.minecraft.class_1308;
import net.minecraft.class_14;
import net.minecraft.class_1642;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_7;
import net.minecraft.class_9316;

public class MobPathingOverride {
    public static class_7 getNodeTypeOverride(
        class_14 nodeEvaluator,
        class_9316 context,
        int x,
        int y,
        int z,
        class_1308 mob
    ) {
        if(mob instanceof class_1642) {
            // Scans the 3×3 columns centred on (x, z); a single failing column returns field_3 at
            // once, so field_12 needs all nine to pass.
            for(int xo = -1; xo <= 1; xo++){
                for(int zo = -1; zo <= 1; zo++){
                    class_2680 blockStateBelow = mob.method_37908().method_8320(new class_2338(x+xo, y-1, z+zo));
                    class_2680 blockStateAt = mob.method_37908().method_8320(new class_2338(x+xo, y, z+zo));

                    // A column passes only when the block below is in tag field_15467 and the
                    // block at y is in tag field_51989.
                    if(
                        !blockStateBelow.method_26164(class_3481.field_15467)
                        ||
                        !blockStateAt.method_26164(class_3481.field_51989)
                    ){
                        return class_7.field_3;
                    }
                }
            }

            return class_7.field_12;
        }

        return null;
    }
}
