// Stand-in for the game's block render manager (class_776): hands out block models and the model renderer.
package net.minecraft;

public class class_776 {
    private final class_778 modelRenderer = new class_778();

    /** getModelRenderer */
    public class_778 method_3350() {
        return modelRenderer;
    }

    /** getModel */
    public class_1087 method_3349(class_2680 state) {
        return new class_1087(state);
    }
}
