/*
 * Samples block slip values around a position, in the frame of a body yaw. slipAtRelativePosition
 * rotates an offset and reads the block below it; raycast and raycast01 walk straight ahead from
 * the position, getMinimap fills a square grid, and getBlockSlipValue computes a slip value
 * directly from a world.
 */
package uk.co.pelnonia.bodkin_boats.ai.world_data;

import net.minecraft.class_10;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public class GetWorldData {

    /**
     * With maxDis 10, a hit at step 3 gives 1 - 3/10 = 0.7, a hit at step 0 gives 1.0, and no hit
     * gives 0.0.
     */
    public static float raycast01(IWGetWorldDataView world, class_2338 position, float bodyYaw, int maxDis) {
        int dis = GetWorldData.raycast(world, position, bodyYaw, maxDis);
        return 1.0f - (float) dis / maxDis;
    }

    /**
     * Samples relative z = 0, -1, ..., -maxDis and returns the first step whose slip is under 0.7.
     */
    public static int raycast(IWGetWorldDataView world, class_2338 position, float bodyYaw, int maxDis) {
        for (int i = 0; i <= maxDis; i++) {
            float slip = slipAtRelativePosition(world, position.method_10263(), position.method_10264(), position.method_10260(), bodyYaw, 0, -i);
            if (slip < 0.7f) {
                return i;
            }
        }
        return maxDis;
    }

    /**
     * Radius 2 with skipBlocks 1 gives a 5 by 5 grid that samples offsets -4, -2, 0, 2 and 4 on
     * each axis.
     */
    public static float[][] getMinimap(IWGetWorldDataView world, class_2338 position, float bodyYaw, int radius, int skipBlocks) {
        float[][] minimap = new float[radius * 2 + 1][radius * 2 + 1];
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                minimap[x + radius][z + radius] = slipAtRelativePosition(
                    world,
                    position.method_10263(),
                    position.method_10264(),
                    position.method_10260(),
                    bodyYaw,
                    x * (skipBlocks + 1),
                    z * (skipBlocks + 1)
                );
            }
        }
        return minimap;
    }

    private static float slipAtRelativePosition(IWGetWorldDataView world, double posX, int blockY, double posZ, double bodyYaw, int relativeX, int relativeZ) {
        // At bodyYaw 180 the angle is 0, so the offset is added without rotation.
        double rot = Math.toRadians(-bodyYaw + 180.0);
        posX += Math.cos(rot) * (double) relativeX + Math.sin(rot) * (double) relativeZ;
        posZ += Math.sin(rot) * -(double) relativeX + Math.cos(rot) * (double) relativeZ;
        // Rounds to the nearest block and reads one level below blockY.
        class_2338 pos = new class_2338((int) Math.round(posX), blockY - 1, (int) Math.round(posZ));
        return world.getBlockSlip(pos);
    }

    /**
     * Nonzero only when the block above counts as air and this block does not.
     */
    public static float getBlockSlipValue(class_1937 world, class_2338 pos) {
        if (
            isAir(world, pos.method_10069(0, 1, 0))
            &&
            !isAir(world, pos.method_10069(0, 0, 0))
        ) {
            return mapSlipperinessValues(world.method_8320(pos).method_26204().method_9499());
        }
        return 0.0f;
    }

    /**
     * 0.98 becomes about 0.851 and 0.9 becomes about 0.430, which widens the gaps between values
     * near 1.
     */
    private static float mapSlipperinessValues(float x) {
        return (float) Math.pow(x, 8.0);
    }

    /**
     * Besides method_26215, accepts two block tags and six listed blocks, and accepts field_10477
     * only when its method_26171 check passes.
     */
    private static boolean isAir(class_1937 world, class_2338 pos) {
        class_2680 blockState = world.method_8320(pos);

        return
            blockState.method_26215() || blockState.method_26164(class_3481.field_24076) || blockState.method_26164(class_3481.field_15493)
            ||
            blockState.method_27852(class_2246.field_10589) || blockState.method_27852(class_2246.field_10167)
            ||
            blockState.method_27852(class_2246.field_10425) || blockState.method_27852(class_2246.field_10025) || blockState.method_27852(class_2246.field_10546)
            ||
            blockState.method_27852(class_2246.field_31037)
            ||
            ((blockState.method_27852(class_2246.field_10477)) && blockState.method_26171(class_10.field_50));
    }
}
