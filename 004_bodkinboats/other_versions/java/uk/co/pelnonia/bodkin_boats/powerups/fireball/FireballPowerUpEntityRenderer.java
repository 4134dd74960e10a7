/*
 * Draws the fireball power-up as a textured sphere, shrunk to a quarter size and spun each frame
 * by an angle tied to the entity's age plus the partial tick. The sphere's geometry comes from the
 * client's shared renderSphere helper, which is fed a buffer built from the texture this class
 * supplies.
 */
package uk.co.pelnonia.bodkin_boats.powerups.fireball;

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
    public class_2960 method_3931(FireballPowerUpEntity booster) {
        // The same texture location is returned for every entity, and the render method reads it
        // to choose its buffer.
        return class_2960.method_60655(BodkinBoats.MOD_ID, "textures/entity/fireball_power_up.png");
    }

    @Override
    public void method_3936(
            FireballPowerUpEntity entity,
            float yaw,
            float tickDelta,
            class_4587 matrixStack,
            class_4597 vertexConsumerProvider,
            int light
    ) {

        // Nothing is drawn while renderPos is unset.
        if (entity.renderPos == null) {
            return;
        }

        class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(class_1921.method_23592(this.method_3931(entity), false));

        // The scale is uniform, so the rotations after it do not skew the sphere.
        matrixStack.method_22905(
            0.25f,
            0.25f,
            0.25f
        );

        // Tumble the sphere about all three axes as the entity ages
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees((entity.field_6012 + tickDelta) * 5));
        // All three angles are equal: at age 10 with tickDelta 0.5, each is (10 + 0.5) * 5 = 52.5
        // degrees, which gives one full turn every 72 ticks.
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees((entity.field_6012 + tickDelta) * 5));
        matrixStack.method_22907(class_7833.field_40718.rotationDegrees((entity.field_6012 + tickDelta) * 5));

        // Vertices go to the buffer fetched above, transformed by the scaled and rotated matrix
        // stack.
        BodkinBoatsClient.renderSphere(
            matrixStack,
            vertexConsumer
        );
    }
}
