// Stand-in for the game's model part data (class_5610): a named tree of builders and transforms that bakes into model parts.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final class_5606 builder;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) {
        this.builder = builder;
        this.transform = transform;
    }

    /** addChild */
    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        children.put(name, child);
        return child;
    }

    /** getChild */
    public class_5610 method_32116(String name) {
        return children.get(name);
    }

    public class_5606 getBuilder() {
        return builder;
    }

    /** createPart: bakes this tree into model parts */
    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.method_32112(textureWidth, textureHeight)));
        class_630 part = new class_630(baked);
        part.method_32085(transform);
        return part;
    }
}
