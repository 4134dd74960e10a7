// Stand-in for the game's disconnected screen (class_419): shows why the connection ended, with a button back (DisconnectedScreenMixin target init).
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    /** info */
    public final class_9812 field_52131;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        this(parent, title, new class_9812(reason));
    }

    public class_419(class_437 parent, class_2561 title, class_9812 info) {
        super(title);
        this.parent = parent;
        this.field_52131 = info;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_30163("Back to Title Screen"), button -> this.field_22787.method_1507(parent))
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 + 20, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 40, -1, true);
        // The reason is drawn as one unwrapped line, where the game's screen wraps it to the
        // screen width.
        context.method_51439(this.field_22793, this.field_52131.comp_2853(), this.field_22789 / 2, this.field_22790 / 2 - 20, -1, true);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
