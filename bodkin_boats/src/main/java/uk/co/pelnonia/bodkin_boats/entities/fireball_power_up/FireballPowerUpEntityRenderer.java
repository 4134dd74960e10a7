/*
 * Draws the fireball as a sphere textured with the mod's fireball image, scaled to a quarter and
 * spinning on three axes. It skips entities whose renderPos is still null, which means their
 * client tick has not yet run.
 */
package uk.co.pelnonia.bodkin_boats.entities.fireball_power_up;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

public class FireballPowerUpEntityRenderer extends class_897<FireballPowerUpEntity> {
    public FireballPowerUpEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(FireballPowerUpEntity entity) {
        return class_2960.method_60655(BodkinBoats.MOD_ID, "textures/entity/fireball_power_up.png");
    }

    @Override
    public void method_3936(FireballPowerUpEntity entity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light) {
        if(entity.renderPos == null) {
            return;
        }

        // The buffer comes from the method_23592 layer built from the entity texture and false.
        class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(class_1921.method_23592(this.method_3931(entity), false));

        // Scale comes first, then the same angle on each axis. At age 10 with tickDelta 0.5, each
        // rotation is 52.5 degrees, and the angle grows by 5 degrees per tick.
        matrixStack.method_22905(0.25f, 0.25f, 0.25f);
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees((entity.field_6012 + tickDelta)*5));
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees((entity.field_6012 + tickDelta)*5));
        matrixStack.method_22907(class_7833.field_40718.rotationDegrees((entity.field_6012 + tickDelta)*5));

        BodkinBoatsClient.renderSphere(matrixStack, vertexConsumer);
    }
}
