/*
 * Defines and draws the towable's model. getTexturedModelData builds a single part named bb_main
 * from six cuboids on a 128x128 texture, the constructor fetches that part by name from the baked
 * root, and method_2828 renders it.
 */
package uk.co.pelnonia.bodkin_boats.entities.towable;

import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

public class TowableEntityModel extends class_3879 {
    private final class_630 bb_main;

    public TowableEntityModel(class_630 modelPart) {
        super(class_1921::method_23572);
        // This name must match the one registered in getTexturedModelData, or the lookup will not
        // find the part.
        this.bb_main = modelPart.method_32086("bb_main");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // Cuboids: a 20x2x20 slab, a 12x10x12 block above it, and four 2x2x2 cubes with x and z at
        // -10 or 8 (the slab's corners), the four sharing texture origin (0, 4); the part's pivot
        // is (0, 24, 0).
        modelPartData.method_32117("bb_main",
            class_5606.method_32108()
                .method_32101(0, 44).method_32098(-10.0f, -4.0f, -10.0f, 20.0f, 2.0f, 20.0f, new class_5605(0.0f))
                .method_32101(48, 22).method_32098(-6.0f, -14.0f, -6.0f, 12.0f, 10.0f, 12.0f, new class_5605(0.0f))

                .method_32101(0, 4).method_32098(8.0f, -2.0f, -10.0f, 2.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 4).method_32098(8.0f, -2.0f, 8.0f, 2.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 4).method_32098(-10.0f, -2.0f, 8.0f, 2.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 4).method_32098(-10.0f, -2.0f, -10.0f, 2.0f, 2.0f, 2.0f, new class_5605(0.0f)),
        class_5603.method_32090(0.0f, 24.0f, 0.0f));

        return class_5607.method_32110(modelData, 128, 128);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int lgihty, int overlay, int color) {
        // Only light and overlay are passed to the part; the color argument is not used.
        bb_main.method_22698(matrices, vertexConsumer, lgihty, overlay);
    }
}
