// Stand-in for the game's boat model (class_554): the boat's parts from a baked root (BoatEntityModelMixin target getParts).
package net.minecraft;

import com.google.common.collect.ImmutableList;

public class class_554 extends class_3879 {
    private final ImmutableList<class_630> parts;

    public class_554(class_630 root) {
        super(class_1921::method_23572);
        this.parts = getParts(root).build();
    }

    /** The boat's visible parts; BoatEntityModelMixin replaces the list. */
    protected ImmutableList.Builder<class_630> getParts(class_630 root) {
        ImmutableList.Builder<class_630> builder = new ImmutableList.Builder<>();
        for (String name : new String[] {"bottom", "back", "front", "right", "left", "left_paddle", "right_paddle"}) {
            if (root.method_41919(name)) {
                builder.add(root.method_32086(name));
            }
        }
        return builder;
    }

    /** getParts (the list built at construction) */
    public ImmutableList<class_630> method_22952() {
        return parts;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}
