// Stand-in for the game's zombie entity renderer (class_1010): draws nothing (ZombieEntityRendererMixin target render).
package net.minecraft;

public class class_1010 extends class_897<class_1642> {
    public class_1010(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.5f;
    }

    @Override
    public class_2960 method_3931(class_1642 entity) {
        return class_2960.method_60655("minecraft", "textures/entity/zombie/zombie.png");
    }

    /** render: draws nothing */
    @Override
    public void method_3936(class_1642 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
