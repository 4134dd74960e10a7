// Stand-in for the game's options screen (class_429): a screen over its parent, with Done going back.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_315 settings;

    public class_429(class_437 parent, class_315 settings) {
        super(class_2561.method_30163("Options"));
        this.parent = parent;
        this.settings = settings;
    }

    @Override
    protected void method_25426() {
        // Only Done is added; the game's screen also offers buttons for its settings pages, and
        // settings is never read here.
        method_37063(class_4185.method_46430(class_2561.method_30163("Done"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 6 + 168, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, this.field_22785, this.field_22789 / 2, 15, -1, true);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
