// Stand-in for the game's multiplayer screen (class_500): a server-list screen over its parent (ScreenMixin swaps it for the mod's title screen).
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_30163("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_30163("Back"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
