// Stand-in for the game's vertex consumer (class_4588): every call returns the consumer and draws nothing.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** A consumer that drops every vertex. */
    class_4588 DISCARD = new class_4588() {
    };

    /** vertex */
    default class_4588 method_22912(float x, float y, float z) {
        return this;
    }

    /** vertex with a position matrix */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        return method_22912(x, y, z);
    }

    /** vertex with a matrix stack entry */
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    /** color (floats) */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    /** color (ints) */
    default class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    /** texture */
    default class_4588 method_22913(float u, float v) {
        return this;
    }

    /** overlay */
    default class_4588 method_22922(int overlay) {
        return this;
    }

    /** light */
    default class_4588 method_60803(int light) {
        return this;
    }

    /** normal */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }
}
