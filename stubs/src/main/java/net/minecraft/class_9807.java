// Stand-in for the game's first screen at start-up (class_9807), shown before the title screen (ScreenMixin swaps it for the mod's title screen).
package net.minecraft;

public class class_9807 extends class_437 {
    private final Runnable onClose;

    public class_9807(Runnable onClose) {
        super(class_2561.method_30163("Title Screen"));
        this.onClose = onClose;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_30163("Continue"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        onClose.run();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
