// Stand-in for the game's entity render dispatcher (class_898): renderer lookup per entity and the hitbox flag; render hands each entity to its renderer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private Function<class_1299<?>, class_5617<?>> factoryLookup = type -> null;
    private class_5617.class_5618 context;
    private class_4505 beeRenderer;
    private class_881 boatRenderer;
    private class_619<class_1688> minecartRenderer;
    private class_1013 turtleRenderer;
    private class_1010 zombieRenderer;
    private class_897<class_1297> fallbackRenderer;
    private boolean renderHitboxes;

    /** Gives the dispatcher its renderer context (the client calls this once its parts exist). */
    public void setContext(class_5617.class_5618 context) {
        this.context = context;
        this.renderers.clear();
        this.beeRenderer = new class_4505(context);
        this.boatRenderer = new class_881(context);
        this.minecartRenderer = new class_619<>(context);
        this.turtleRenderer = new class_1013(context);
        this.zombieRenderer = new class_1010(context);
        this.fallbackRenderer = new class_897<>(context) {
            @Override
            public class_2960 method_3931(class_1297 entity) {
                return class_2960.method_60655("minecraft", "textures/misc/white.png");
            }
        };
    }

    /** Where renderer factories registered for entity types are looked up (the host wires the mod's registrations here). */
    public void setFactoryLookup(Function<class_1299<?>, class_5617<?>> factoryLookup) {
        this.factoryLookup = factoryLookup;
        this.renderers.clear();
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (entity instanceof class_4466) {
            return (class_897<? super T>) (class_897<?>) beeRenderer;
        }
        class_1299<?> type = entity.getType();
        class_897<?> renderer = renderers.get(type);
        if (renderer == null) {
            class_5617<?> factory = factoryLookup.apply(type);
            if (factory != null) {
                renderer = factory.create(context);
                renderers.put(type, renderer);
            }
        }
        if (renderer == null) {
            if (entity instanceof class_1690) {
                renderer = boatRenderer;
            } else if (entity instanceof class_1688) {
                renderer = minecartRenderer;
            } else if (entity instanceof class_1481) {
                renderer = turtleRenderer;
            } else if (entity instanceof class_1642) {
                renderer = zombieRenderer;
            }
        }
        return (class_897<? super T>) (renderer != null ? renderer : fallbackRenderer);
    }

    /** render: the entity's renderer renders it at (x, y, z) relative to the camera. */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                  class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /** shouldRenderHitboxes */
    public boolean method_3958() {
        return renderHitboxes;
    }

    /** setRenderHitboxes */
    public void method_3955(boolean value) {
        this.renderHitboxes = value;
    }
}
