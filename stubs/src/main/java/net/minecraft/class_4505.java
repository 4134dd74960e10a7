// Stand-in for the game's bee entity renderer (class_4505): holds a bee model; rendering does nothing.
package net.minecraft;

public class class_4505 extends class_897<class_4466> {
    private final class_4495 model = new class_4495();

    public class_4505(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.4f;
    }

    /** getModel */
    public class_3879 method_4038() {
        return model;
    }

    @Override
    public class_2960 method_3931(class_4466 entity) {
        return class_2960.method_60655("minecraft", "textures/entity/bee/bee.png");
    }

    /** render (living-entity renderer form): draws nothing */
    public void method_4054(class_4466 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
