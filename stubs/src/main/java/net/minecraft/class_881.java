// Stand-in for the game's boat entity renderer (class_881): draws nothing (BoatEntityRendererMixin target render).
package net.minecraft;

public class class_881 extends class_897<class_1690> {
    public class_881(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.8f;
    }

    @Override
    public class_2960 method_3931(class_1690 entity) {
        return class_2960.method_60655("minecraft", "textures/entity/boat/oak.png");
    }

    /** render: draws nothing */
    @Override
    public void method_3936(class_1690 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
