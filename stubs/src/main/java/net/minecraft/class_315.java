// Stand-in for the game's options (class_315): perspective, hidden HUD, FOV and the other option values the mod reads or sets.
package net.minecraft;

public class class_315 {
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
}
