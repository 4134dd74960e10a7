/*
 * Draws a TowableEntity on the client. The constructor builds a TowableEntityModel from
 * BodkinBoatsClient.MODEL_TOWABLE_LAYER, and each render call first draws the holder link when
 * there is one, then draws the model with towable.png.
 */
package uk.co.pelnonia.bodkin_boats.entities.towable;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

public class TowableEntityRenderer extends class_897<TowableEntity> {

    private final TowableEntityModel model;

    public TowableEntityRenderer(class_5617.class_5618 context) {
        super(context);

        model = new TowableEntityModel(context.method_32167(BodkinBoatsClient.MODEL_TOWABLE_LAYER));
    }

    @Override
    public class_2960 method_3931(TowableEntity entity) {
        return class_2960.method_60655(BodkinBoats.MOD_ID, "textures/entity/towable.png");
    }

    @Override
    public void method_3936(TowableEntity entity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light) {
        // The link is drawn before the matrix push, so the transforms below do not affect it.
        class_1297 leashHolder = entity.method_60952();
        if (leashHolder != null) {
            this.method_61049(entity, tickDelta, matrixStack, vertexConsumerProvider, leashHolder);
        }

        class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(model.method_23500(this.method_3931(entity)));

        // The push and pop bracket a raise of 1.5, a 180-degree turn about field_40714 and a turn
        // by yaw about field_40716, so these transforms do not carry over to later draws.
        matrixStack.method_22903();
        matrixStack.method_46416(0f, 1.5f, 0);
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees(180f));
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        this.model.method_60879(matrixStack, vertexConsumer, light, class_4608.field_21444);
        matrixStack.method_22909();
    }
}
