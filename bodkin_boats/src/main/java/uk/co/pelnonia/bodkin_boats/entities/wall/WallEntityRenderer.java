/*
 * Renders each WallEntity as one block model, using the default state of class_2246.field_10416,
 * at the entity's block position. blockRenderManager is taken from the renderer context at
 * construction and reused for every frame. method_3931 returns class_1059.field_5275 as the
 * texture id. The model is written into the buffer that method_29359 picks for that block state,
 * with a new class_5819 from method_43047 and 0 as the seed argument.
 */
package uk.co.pelnonia.bodkin_boats.entities.wall;

import net.minecraft.class_1059;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_776;
import net.minecraft.class_897;

public class WallEntityRenderer extends class_897<WallEntity> {
    private final class_776 blockRenderManager;

    public WallEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.blockRenderManager = context.method_43337();
    }

    @Override
    public class_2960 method_3931(WallEntity entity) {
        return class_1059.field_5275;
    }

    @Override
    public void method_3936(WallEntity entity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light) {
        // The same fixed block state is used every frame, so nothing stored on the entity changes
        // which model is drawn.
        class_2680 blockState = class_2246.field_10416.method_9564();
        class_1937 world = entity.method_37908();

        matrixStack.method_22903();
        // Shifting by -0.5 on x and z puts a block model that spans 0 to 1 on those axes so it
        // centres on the entity's origin. The push and pop keep the shift inside this call.
        matrixStack.method_22904(-0.5, 0, -0.5);
        this.blockRenderManager.method_3350().method_3373(
                world,
                this.blockRenderManager.method_3349(blockState),
                blockState,
                entity.method_24515(),
                matrixStack,
                vertexConsumerProvider.getBuffer(class_4696.method_29359(blockState)),
                false,
                class_5819.method_43047(),
                0,
                class_4608.field_21444
        );
        matrixStack.method_22909();
    }
}
