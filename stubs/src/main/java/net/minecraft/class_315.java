// Stand-in for the game's options (class_315): perspective, hidden HUD, FOV, the movement keys and the other option values the mod reads or sets.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    /** forwardKey, leftKey, backKey, rightKey, jumpKey, sneakKey: the game's movement key bindings. */
    public final class_304 field_1894 = movementKey("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1913 = movementKey("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1881 = movementKey("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1849 = movementKey("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = movementKey("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = movementKey("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    /** hudHidden */
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70);
    private final class_7172<Boolean> bobView = new class_7172<>("options.viewBobbing", true);
    private final class_7172<Integer> viewDistance = new class_7172<>("options.renderDistance", 12);
    private final class_7172<Double> textBackgroundOpacity = new class_7172<>("options.accessibility.text_background_opacity", 0.5);
    private final class_7172<Boolean> backgroundForChatOnly = new class_7172<>("options.accessibility.text_background", true);

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** getFov */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** getBobView */
    public class_7172<Boolean> method_42448() {
        return bobView;
    }

    /** getViewDistance */
    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    /** getTextBackgroundOpacity: the fallback unless text backgrounds are set for everything */
    public float method_19343(float fallback) {
        return backgroundForChatOnly.method_41753() ? fallback : textBackgroundOpacity.method_41753().floatValue();
    }

    private static class_304 movementKey(String id, int code) {
        return new class_304(id, class_3675.class_307.field_1668, code, "key.categories.movement");
    }
}
