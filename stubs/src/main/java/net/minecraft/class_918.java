// Stand-in for the game's item renderer (class_918): rendering an item does nothing.
package net.minecraft;

public class class_918 {
    /** renderItem */
    public void method_23178(class_1799 stack, class_811 displayContext, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
    }
}
