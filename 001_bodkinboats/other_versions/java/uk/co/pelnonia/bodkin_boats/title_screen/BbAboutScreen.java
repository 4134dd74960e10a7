/*
 * A minimal screen that draws the text "About" at (10, 10) and offers a single Back button, which
 * opens a new BbTitleScreen.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class BbAboutScreen extends class_437 {
    public class_4185 backButton;

    protected BbAboutScreen() {
        super(class_2561.method_30163("About"));
    }


    @Override
    public void method_25426() {
        // The button is built in method_25426, so its place follows the current size: 100 by 20,
        // 110 in from the right edge and 30 up from the bottom.
        this.backButton = class_4185.method_46430(class_2561.method_30163("Back"), (button) -> {
            assert this.field_22787 != null;
            this.field_22787.method_1507(new BbTitleScreen());
        }).method_46434(this.field_22789 - 110, this.field_22790 - 30, 100, 20).method_46431();
        this.method_37063(this.backButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27535(this.field_22793, class_2561.method_30163("About"), 10, 10, 16777215);
    }
}
