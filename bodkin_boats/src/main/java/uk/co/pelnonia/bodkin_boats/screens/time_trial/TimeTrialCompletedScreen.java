/*
 * Offers two buttons after a finished track. One passes null to method_1507 and sends the word
 * reset through the player's field_3944. The other passes null and then hands a new BbTitleScreen
 * to method_56134.
 */
package uk.co.pelnonia.bodkin_boats.screens.time_trial;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7472;

import uk.co.pelnonia.bodkin_boats.screens.title_screen.BbTitleScreen;

@Environment(EnvType.CLIENT)
public class TimeTrialCompletedScreen extends class_437 {
    public TimeTrialCompletedScreen() {
        super(class_2561.method_30163("Time Trials - Completed Track"));
    }

    @Override
    public void method_25426() {
        super.method_25426();

        // method_1507(null) runs first, so the screen is gone before reset is sent; the asserts
        // expect field_22787 and field_1724 to be set.
        class_4185 buttonWidgetReset = class_4185.method_46430(class_2561.method_30163("Play Again"), button -> {
            assert this.field_22787 != null;
            this.field_22787.method_1507(null);
            assert this.field_22787.field_1724 != null;
            this.field_22787.field_1724.field_3944.method_52787(new class_7472("reset"));
        }).method_46434(this.field_22789 / 2 - 75, this.field_22790 - 190, 150, 20).method_46431();
        method_37063(buttonWidgetReset);

        class_4185 buttonWidgetQuit = class_4185.method_46430(class_2561.method_30163("Main Menu"), button -> {
            assert this.field_22787 != null;
            this.field_22787.method_1507(null);
            this.field_22787.method_56134(new BbTitleScreen());
        }).method_46434(this.field_22789 / 2 - 75, this.field_22790 - 160, 150, 20).method_46431();
        method_37063(buttonWidgetQuit);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        class_2561 txt = class_2561.method_30163("Track completed!");
        // Centres the text: on a 480-wide screen a 90-pixel string starts at x 195; the colour -1
        // has all 32 bits set.
        int w = class_310.method_1551().field_1772.method_27525(txt);

        context.method_51439(class_310.method_1551().field_1772, txt, field_22789 / 2 - w / 2, 50, -1, true);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
