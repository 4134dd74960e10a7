// Stand-in for the game's minecart entity renderer (class_619): draws nothing but hands a shown block to renderBlock (MinecartEntityRendererMixin targets render, renderBlock).
package net.minecraft;

public class class_619<T extends class_1688> extends class_897<T> {
    public class_619(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.7f;
    }

    @Override
    public class_2960 method_3931(T entity) {
        return class_2960.method_60655("minecraft", "textures/entity/minecart.png");
    }

    /** render: the cart draws nothing; a block inside it goes through renderBlock. */
    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_2680 state = entity.method_7519();
        if (!state.method_26215()) {
            matrices.method_22903();
            renderBlock(entity, tickDelta, state, matrices, vertexConsumers, light);
            matrices.method_22909();
        }
    }

    /** renderBlock: draws nothing */
    protected void renderBlock(T entity, float delta, class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
