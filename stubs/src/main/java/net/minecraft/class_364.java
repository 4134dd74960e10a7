// Stand-in for the game's GUI element (class_364): mouse and key input, all ignored unless overridden.
package net.minecraft;

public interface class_364 {
    /** mouseMoved */
    default void method_16014(double mouseX, double mouseY) {
    }

    /** mouseClicked */
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased */
    default boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
