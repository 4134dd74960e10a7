// Stand-in for the game's game renderer (class_757): owns the camera and builds projection matrices; draws nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private static final class_5944 POSITION_TEX_PROGRAM = new class_5944("position_tex");
    private final class_310 client;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getPositionTexProgram */
    public static class_5944 method_34543() {
        return POSITION_TEX_PROGRAM;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** getFarPlaneDistance: four times the view distance in blocks */
    public float method_32796() {
        return client.field_1690.method_42503().method_41753() * 16 * 4.0f;
    }

    /** getBasicProjectionMatrix: a perspective projection for a vertical FOV in degrees */
    public Matrix4f method_22973(double fov) {
        class_1041 window = client.method_22683();
        float aspect = (float) window.method_4489() / (float) window.method_4506();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05f, method_32796());
    }
}
