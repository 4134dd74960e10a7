/*
 * Static hooks that change minecart behaviour according to the block displayed inside the cart,
 * keyed on class_2246 constants and the class_3481.field_15503 tag. onTick, on the server only,
 * adds velocity for certain carried blocks or a class_1642 passenger. The render hooks reshape the
 * cart or replace its drawn block. The remaining methods turn off pushing and entity collisions,
 * enlarge the field_33510 cart's box and let that cart pass through blocks.
 */
package uk.co.pelnonia.bodkin_boats.entities.minecart;

import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_1688;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

public class MinecartLogic {
    /**
     * Velocity is added each tick rather than set, so a cart carrying one of these blocks keeps
     * gaining speed along that axis.
     */
    public static void onTick(class_1688 minecartEntity) {
        if (minecartEntity.method_37908().method_8608()) {
            return;
        }

        // With a class_1642 passenger, only the z axis is boosted, by 0.2 in the direction it
        // already moves. A cart with zero z velocity gets nothing.
        if (minecartEntity.method_31483() instanceof class_1642) {
            if(minecartEntity.method_18798().field_1350 > 0) {
                minecartEntity.method_5762(0, 0, 0.2f);
            }

            if(minecartEntity.method_18798().field_1350 < 0) {
                minecartEntity.method_5762(0, 0, -0.2f);
            }
        }

        // Each of the next four checks pushes along one fixed direction, +z, -z, +x or -x, by 0.2
        // per tick.
        if (minecartEntity.method_7519().method_27852(class_2246.field_10503)) {
            minecartEntity.method_5762(0, 0, 0.2f);
        }

        if (minecartEntity.method_7519().method_27852(class_2246.field_10539)) {
            minecartEntity.method_5762(0, 0, -0.2f);
        }

        if (minecartEntity.method_7519().method_27852(class_2246.field_9988)) {
            minecartEntity.method_5762(0.2f, 0, 0);
        }

        if (minecartEntity.method_7519().method_27852(class_2246.field_10335)) {
            minecartEntity.method_5762(-0.2f, 0, 0);
        }

        if (minecartEntity.method_7519().method_27852(class_2246.field_10035)) {
            // Each horizontal axis that is already moving gains 100 in its current direction. A
            // still axis instead gets a random kick in [-1.5, 1.5); for example, nextDouble 0.9
            // gives (0.9 - 0.5) * 3 = 1.2.
            float speed = 100f;

            if(minecartEntity.method_24828()) {
                // A cart on the ground also hops upward by 0.5 to 1.5.
                minecartEntity.method_5762(0, minecartEntity.method_59922().method_43058() + 0.5d, 0);
            }

            if(minecartEntity.method_18798().field_1352 > 0) {
                minecartEntity.method_5762(speed, 0, 0);
            }
            else if(minecartEntity.method_18798().field_1352 < 0) {
                minecartEntity.method_5762(-speed, 0, 0);
            }
            else {
                minecartEntity.method_5762((minecartEntity.method_59922().method_43058() - 0.5f)*3f, 0, 0);
            }

            if(minecartEntity.method_18798().field_1350 > 0) {
                minecartEntity.method_5762(0, 0, speed);
            }
            else if(minecartEntity.method_18798().field_1350 < 0) {
                minecartEntity.method_5762(0, 0, -speed);
            }
            else {
                minecartEntity.method_5762(0, 0, (minecartEntity.method_59922().method_43058() - 0.5f)*3f);
            }
        }

        // Adds a constant diagonal drift of 0.05 on x and 0.1 on z every tick.
        if (minecartEntity.method_7519().method_27852(class_2246.field_33510)) {
            minecartEntity.method_5762(0.05f, 0, 0.1f);
        }
    }

    /**
     * Only applies transforms to the matrix stack and draws nothing itself.
     */
    public static void onRender(class_1688 abstractMinecartEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, boolean block) {
        if (abstractMinecartEntity.method_7519().method_27852(class_2246.field_33510)) {
            // The block flag picks the lift, 0.9 or 0.7, applied before the threefold scale.
            matrixStack.method_46416(0, block ? 0.9f : 0.7f, 0);
            matrixStack.method_22905(3f, 3f, 3f);
        }

        if (abstractMinecartEntity.method_7519().method_27852(class_2246.field_10035)) {
            // Because of the else-if, field_10035 takes priority over the tag branch; its cart is
            // shrunk to 1%, so it is nearly invisible.
            matrixStack.method_22905(0.01f, 0.01f, 0.01f);
        }
        else if (abstractMinecartEntity.method_7519().method_26164(class_3481.field_15503)) {
            matrixStack.method_46416(0, -0.3f, 0);
            matrixStack.method_22905(1f, 0.1f, 1f);
        }
    }

    /**
     * Returns true for tagged blocks, after drawing a QUESTION_MARK collectable in their place,
     * and for field_33510, which draws nothing here. Other blocks return false.
     */
    public static boolean onRenderBlock(class_1688 entity, float delta, class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (entity.method_7519().method_26164(class_3481.field_15503)) {
            // field_10035 is tested only inside the tag branch, so it gets the 100x scale only
            // when it also carries the tag.
            if (entity.method_7519().method_27852(class_2246.field_10035)) {
                matrices.method_46416(0.5f, 0.5f, 0.5f);
                matrices.method_22905(100f, 100f, 100f);
            }
            else {
                // Other tagged blocks are lifted by 5 and stretched ten times vertically.
                matrices.method_46416(0.5f, 5f, 0.5f);
                matrices.method_22905(1f, 10f, 1f);
            }

            ClientPowerUpCollectableTracker.renderPowerUpCollectable(
                    matrices,
                    vertexConsumers,
                    (class_638) entity.method_37908(),
                    PowerUpType.QUESTION_MARK,
                    new class_243(0,0,0),
                    false
            );

            return true;
        }

        if (entity.method_7519().method_27852(class_2246.field_33510)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false for field_33510 carts and for carts whose block carries the tag.
     */
    public static boolean isPushable(class_1688 minecartEntity) {
        return !minecartEntity.method_7519().method_27852(class_2246.field_33510) &&
                !minecartEntity.method_7519().method_26164(class_3481.field_15503);
    }

    /**
     * Ignores both arguments and reports no collision with any entity.
     */
    public static boolean collidesWith(class_1688 minecartEntity, class_1297 other) {
        return false;
    }

    public static class_238 getHitbox(class_1688 minecartEntity) {
        if(minecartEntity.method_7519().method_27852(class_2246.field_33510)) {
            class_4048 entityDimensions = minecartEntity.method_18377(class_4050.field_18076);
            // Width, height and eye height are tripled (a width of 1 becomes 3), and the last two
            // components are carried over unchanged. The standing-pose dimensions are used
            // whatever the cart's actual pose.
            entityDimensions = new class_4048(entityDimensions.comp_2185() * 3f, entityDimensions.comp_2186() * 3f, entityDimensions.comp_2187() * 3f, entityDimensions.comp_2188(), entityDimensions.comp_2189());
            return entityDimensions.method_30757(minecartEntity.method_19538());
        }

        // Every other cart gets null.
        return null;
    }

    public static boolean willHitBlockAt(class_1688 minecartEntity, class_2338 pos) {
        if(minecartEntity.method_7519().method_27852(class_2246.field_33510)) {
            return false;
        }

        // For other carts, a hit depends on whether the block state at pos is solid there.
        return minecartEntity.method_37908().method_8320(pos).method_26212(minecartEntity.method_37908(), pos);
    }
}
