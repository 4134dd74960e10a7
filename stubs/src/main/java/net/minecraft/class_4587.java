// Stand-in for the game's matrix stack (class_4587): a stack of joml matrices with push/pop/translate/scale/rotate.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A stack of position and normal matrix pairs; the base entry can't be popped, push copies the
 * top, and transforms change only the top.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Matrix stack underflow");
        }
        stack.removeLast();
    }

    /** peek */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** isEmpty: true when only the base entry is left (pushes and pops balanced) */
    public boolean method_22911() {
        return stack.size() == 1;
    }

    /** translate (double) */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** translate (float) */
    public void method_46416(float x, float y, float z) {
        stack.getLast().positionMatrix.translate(x, y, z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.positionMatrix.scale(x, y, z);
        // Unlike the game, which leaves the normal matrix alone for uniform positive scaling, this
        // stub applies the inverse scale whenever no factor is zero, so scaling by 2 on every axis
        // also scales normals by 0.5.
        if (x != 0 && y != 0 && z != 0) {
            top.normalMatrix.scale(1.0f / x, 1.0f / y, 1.0f / z);
        }
    }

    /** multiply by a rotation */
    public void method_22907(Quaternionf quaternion) {
        class_4665 top = stack.getLast();
        top.positionMatrix.rotate(quaternion);
        top.normalMatrix.rotate(quaternion);
    }

    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return positionMatrix;
        }

        /** getNormalMatrix */
        public Matrix3f method_23762() {
            return normalMatrix;
        }
    }
}
