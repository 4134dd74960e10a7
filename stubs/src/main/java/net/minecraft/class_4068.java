// Stand-in for the game's drawable (class_4068): something rendered with a draw context.
package net.minecraft;

public interface class_4068 {
    /** render */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
