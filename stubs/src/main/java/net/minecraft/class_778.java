// Stand-in for the game's block model renderer (class_778): rendering does nothing.
package net.minecraft;

public class class_778 {
    /** render */
    public void method_3373(class_1937 world, class_1087 model, class_2680 state, class_2338 pos, class_4587 matrices,
                            class_4588 vertexConsumer, boolean cull, class_5819 random, long seed, int overlay) {
    }
}
