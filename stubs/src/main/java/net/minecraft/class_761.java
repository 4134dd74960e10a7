// Stand-in for the game's world renderer (class_761): renders each layer in turn, which draws nothing (WorldRendererMixin target renderLayer), then the world's entities through the render dispatcher.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    private final class_310 client;

    public class_761(class_310 client) {
        this.client = client;
    }

    /** drawShapeOutline: draws nothing */
    public static void method_22983(class_4587 matrices, class_4588 vertexConsumer, class_265 shape, double offsetX, double offsetY,
                                    double offsetZ, float red, float green, float blue, float alpha, boolean colorize) {
    }

    /** Renders the world's layers for one frame, as the game does each frame: each layer through renderLayer. */
    public void renderLayers(class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_243 pos = camera.method_19326();
        for (class_1921 layer : new class_1921[] {
                new class_1921("solid", null),
                new class_1921("cutout", null),
                new class_1921("translucent", null)}) {
            renderLayer(layer, pos.field_1352, pos.field_1351, pos.field_1350, positionMatrix, projectionMatrix);
        }
    }

    /** Renders the world's entities for one frame, as the game does each frame: each through the render dispatcher, relative to the camera. */
    public void renderEntities(class_4184 camera, float tickDelta) {
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }
        class_243 cameraPos = camera.method_19326();
        for (class_1297 entity : world.method_18112()) {
            class_243 pos = entity.method_30950(tickDelta);
            client.method_1561().method_3954(entity, pos.field_1352 - cameraPos.field_1352, pos.field_1351 - cameraPos.field_1351,
                    pos.field_1350 - cameraPos.field_1350, entity.method_5705(tickDelta), tickDelta, new class_4587(),
                    class_4597.DISCARD, 0xF000F0);
        }
    }

    /** Renders one layer of the world's blocks: draws nothing. */
    private void renderLayer(class_1921 renderLayer, double x, double y, double z, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
    }
}
