// Stand-in for the game's entity renderer (class_897): texture and render hooks for subclasses; draws nothing (EntityRendererMixin target getShadowRadius).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    /** shadowRadius */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
    }

    /** getTexture */
    public abstract class_2960 method_3931(T entity);

    /** render: draws nothing */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    /** renderLeash: draws nothing */
    protected <E extends class_1297> void method_61049(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, E leashHolder) {
    }

    /** The radius of the entity's shadow (scaled by EntityRendererMixin for some boats). */
    protected float getShadowRadius(T entity) {
        return this.field_4673;
    }

    /** Public entry the host can use to read the shadow radius. */
    public float shadowRadiusOf(T entity) {
        return getShadowRadius(entity);
    }
}
