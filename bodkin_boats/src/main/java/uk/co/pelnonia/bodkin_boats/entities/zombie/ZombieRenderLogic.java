/*
 * Moves and shrinks a zombie's render while it rides a class_1690, by changing the matrix stack
 * the caller passes in.
 */
package uk.co.pelnonia.bodkin_boats.entities.zombie;

import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class ZombieRenderLogic {
    public static void onRenderZombie(
        class_1642 zombieEntity,
        float yaw,
        float tickDelta,
        class_4587 matrixStack,
        class_4597 vertexConsumerProvider,
        int light
    ){
        // Zombies not riding a class_1690 get no change.
        if(zombieEntity.method_5854() instanceof class_1690 boatEntity) {
            // Subtracts 90 degrees from the interpolated boat yaw and converts to radians. A boat
            // yaw of 90 gives 0 radians, so the shift below is (0.5, 0.1, 0).
            double boatYaw = (boatEntity.method_5705(tickDelta) - 90) * Math.PI / 180.0d;

            float offset = 0.5f;

            matrixStack.method_22904(
                Math.cos(boatYaw) * offset,
                0.1,
                Math.sin(boatYaw) * offset
            );
            // Scales all three axes to 0.97 after the shift, so the shift is not scaled.
            matrixStack.method_22905(0.97f, 0.97f, 0.97f);
        }
    }
}
