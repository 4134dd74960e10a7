// Stand-in for the game's 2D float vector (class_241, Vec2f): x and y with a squared distance.
package net.minecraft;

public class class_241 {
    public final float field_1343;
    public final float field_1342;

    public class_241(float x, float y) {
        this.field_1343 = x;
        this.field_1342 = y;
    }

    /** Squared distance to another vector. */
    public float method_35589(class_241 o) {
        float dx = o.field_1343 - field_1343, dy = o.field_1342 - field_1342;
        return dx * dx + dy * dy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_241 v && v.field_1343 == field_1343 && v.field_1342 == field_1342; }
    @Override
    public int hashCode() { return Float.hashCode(field_1343) * 31 + Float.hashCode(field_1342); }
    @Override
    public String toString() { return "(" + field_1343 + ", " + field_1342 + ")"; }
}
