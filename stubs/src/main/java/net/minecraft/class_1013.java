// Stand-in for the game's turtle entity renderer (class_1013): draws nothing (TurtleEntityRendererMixin target render).
package net.minecraft;

public class class_1013 extends class_897<class_1481> {
    public class_1013(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.7f;
    }

    @Override
    public class_2960 method_3931(class_1481 entity) {
        return class_2960.method_60655("minecraft", "textures/entity/turtle/big_sea_turtle.png");
    }

    /** render: draws nothing */
    @Override
    public void method_3936(class_1481 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
