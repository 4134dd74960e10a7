// Stand-in for the game's model part (class_630): a named tree of parts with pose fields; rendering does nothing.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class class_630 {
    private final Map<String, class_630> children;
    /** pivotX, pivotY, pivotZ */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** pitch */
    public float field_3654;
    /** yaw */
    public float field_3674;
    /** roll */
    public float field_3675;
    /** xScale, yScale, zScale */
    public float field_37938 = 1.0f;
    public float field_37939 = 1.0f;
    public float field_37940 = 1.0f;
    /** visible */
    public boolean field_3665 = true;

    public class_630(Map<String, class_630> children) {
        this.children = new LinkedHashMap<>(children);
    }

    /** getChild */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** hasChild */
    public boolean method_41919(String name) {
        return children.containsKey(name);
    }

    public Map<String, class_630> getChildren() {
        return Collections.unmodifiableMap(children);
    }

    /** setTransform */
    public void method_32085(class_5603 transform) {
        field_3657 = transform.field_27702;
        field_3656 = transform.field_27703;
        field_3655 = transform.field_27704;
        field_3654 = transform.field_27705;
        field_3674 = transform.field_27706;
        field_3675 = transform.field_27707;
    }

    /** render */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        // Draws nothing in this stub, unlike the game's model part, which draws its cuboids and
        // then its children when visible.
        method_22699(matrices, vertices, light, overlay, -1);
    }

    /** render with a colour */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}
