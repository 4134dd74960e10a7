// Stand-in for the game's vanilla title screen (class_442): a titled screen with Multiplayer, Options and Quit buttons.
package net.minecraft;

public class class_442 extends class_437 {
    private final boolean doBackgroundFade;

    public class_442() {
        this(false);
    }

    public class_442(boolean doBackgroundFade) {
        super(class_2561.method_30163("Title Screen"));
        this.doBackgroundFade = doBackgroundFade;
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 100;
        int y = this.field_22790 / 4 + 48;
        // Only three buttons; the game's title screen also has Singleplayer, Realms, language and
        // accessibility buttons, and fades in when doBackgroundFade is set, which nothing here
        // reads.
        method_37063(class_4185.method_46430(class_2561.method_30163("Multiplayer"),
                button -> this.field_22787.method_1507(new class_500(this))).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_30163("Options..."),
                button -> this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690))).method_46434(x, y + 24, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_30163("Quit Game"),
                button -> this.field_22787.method_1592()).method_46434(x + 102, y + 24, 98, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, class_2561.method_30163("Minecraft"), this.field_22789 / 2, 30, -1, true);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
