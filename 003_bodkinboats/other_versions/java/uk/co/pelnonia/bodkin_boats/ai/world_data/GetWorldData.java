/*
 * Reads how slippery the ground is, either at a single block or over a rotated square grid sampled
 * around a position. getMinimap sends each grid cell through slipAtRelativePosition, which rotates
 * the cell's offset by the heading and asks an IWGetWorldDataView about the block one level below.
 * getBlockSlipValue is the raw world lookup that the views rely on, and it gives a non-zero value
 * only for a ground block with a passable block above it.
 */
package uk.co.pelnonia.bodkin_boats.ai.world_data;

import net.minecraft.class_10;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public class GetWorldData {

    public static float[][] getMinimap(IWGetWorldDataView iwGetWorldDataView, class_2338 blockPos, float rotation, int radius, int skipBlocks){
        // Square grid of side 2*radius+1, indexed [x+radius][z+radius]; radius 5 gives 11 by 11.
        float minimap[][] = new float[radius*2+1][radius*2+1];

        for(int x = -radius; x <= radius; x++){
            for(int z = -radius; z <= radius; z++){
                // skipBlocks spreads the samples out: with 1, offsets step by 2 blocks, so radius
                // 5 covers ±10.
                minimap[x+radius][z+radius] = slipAtRelativePosition(iwGetWorldDataView, blockPos.method_10263(), blockPos.method_10264(), blockPos.method_10260(), rotation, x*(skipBlocks+1), z*(skipBlocks+1));
            }
        }

        return minimap;
    }

    private static float slipAtRelativePosition(
            IWGetWorldDataView iwGetWorldDataView,
            double posX,
            int blockY,
            double posZ,
            double bodyYaw,
            int relativeX,
            int relativeZ){
        // Rotates the integer offset by 180 minus the yaw, in radians, and the result is then
        // rounded to the nearest block; a yaw of 180 leaves the offset unchanged.
        double rot = Math.toRadians(-bodyYaw + 180);
        posX += Math.cos(rot) * relativeX + Math.sin(rot) * relativeZ;
        posZ += Math.sin(rot) * -relativeX + Math.cos(rot) * relativeZ;

        class_2338 pos = new class_2338((int)Math.round(posX), blockY-1, (int)Math.round(posZ));

        return iwGetWorldDataView.getBlockSlip(pos);
    }

    public static float getBlockSlipValue(class_1937 world, class_2338 pos){
        float result = 0F;

        // Only an exposed top surface counts: this block must not count as passable and the block
        // above must, otherwise the result stays 0.
        if(isAir(world, pos.method_10069(0, 1, 0)) && !isAir(world, pos.method_10069(0, 0, 0))){
            result = mapSlipperinessValues(world.method_8320(pos).method_26204().method_9499());
        }

        return result;
    }

    private static float mapSlipperinessValues(float x){
        // Raising to the 8th power widens the gaps between values below 1: 0.6 becomes about 0.017
        // and 0.98 about 0.85.
        return (float) Math.pow(x, 8);
    }

    private static boolean isAir(class_1937 world, class_2338 pos){
        // Treats empty states, two tags, a fixed list of blocks and one block in one particular
        // state as passable, so none of them counts as ground.
        class_2680 blockState = world.method_8320(pos);
        return (
                    blockState.method_26215()
                    || blockState.method_26164(class_3481.field_24076)
                    || blockState.method_26164(class_3481.field_15493)
                    || blockState.method_27852(class_2246.field_10589)
                    || blockState.method_27852(class_2246.field_10167)
                    || blockState.method_27852(class_2246.field_10425)
                    || blockState.method_27852(class_2246.field_10025)
                    || blockState.method_27852(class_2246.field_10546)
                     || blockState.method_27852(class_2246.field_31037)
                     || (blockState.method_27852(class_2246.field_10477) && blockState.method_26171(class_10.field_50))
        );
    }
}
