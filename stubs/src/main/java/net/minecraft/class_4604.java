// Stand-in for the game's frustum (class_4604): a real view-frustum test of boxes against a camera's rotation and projection.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection frustumIntersection = new FrustumIntersection();
    private double x;
    private double y;
    private double z;

    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        this.frustumIntersection.set(new Matrix4f(projectionMatrix).mul(positionMatrix), false);
    }

    /** setPosition */
    public void method_23088(double cameraX, double cameraY, double cameraZ) {
        this.x = cameraX;
        this.y = cameraY;
        this.z = cameraZ;
    }

    /** isVisible */
    public boolean method_23093(class_238 box) {
        return frustumIntersection.testAab(
                (float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}
