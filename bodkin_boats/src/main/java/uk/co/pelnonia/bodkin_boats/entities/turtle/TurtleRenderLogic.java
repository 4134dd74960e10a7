/*
 * Draws a class_1799 of class_1802.field_8793 at a class_1481 entity. The item is turned by -yaw,
 * shifted 0.3 up and -0.2 on z, and stretched to twice its width and depth while its height stays
 * the same. The push at the start and the pop at the end keep these transforms from leaking into
 * later drawing on the same matrixStack.
 */
package uk.co.pelnonia.bodkin_boats.entities.turtle;

import net.minecraft.class_1481;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;

public class TurtleRenderLogic {
    public static void onRenderTurtle(
            class_1481 turtleEntity,
            float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light
    ){
        matrixStack.method_22903();
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-yaw));

        // The translation comes before the scale, so the 0.3 and -0.2 offsets are in unscaled
        // units; only what is drawn afterwards is doubled on x and z.
        matrixStack.method_46416(0.0f, 0.3f, -0.2f);
        matrixStack.method_22905(2.0f, 1.0f, 2.0f);

        class_310.method_1551().method_1480().method_23178(
                new class_1799(class_1802.field_8793),
                class_811.field_4318,
                light,
                class_4608.field_21444,
                matrixStack,
                vertexConsumerProvider,
                turtleEntity.method_37908(),
                0
        );
        matrixStack.method_22909();
    }
}
