/*
 * Shows three fixed lines of time trial introduction text and an OK button that passes null to
 * method_1507.
 */
package uk.co.pelnonia.bodkin_boats.screens.time_trial;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TimeTrialWelcomeScreen extends class_437 {

    public TimeTrialWelcomeScreen() {
        super(class_2561.method_30163("Time Trials - Welcome"));
    }

    @Override
    public void method_25426() {
        super.method_25426();

        // The button is 150 wide, centred at width/2 - 75, and placed 160 above the bottom edge.
        class_4185 buttonWidget = class_4185.method_46430(class_2561.method_30163("OK"), button -> {
            assert this.field_22787 != null;
            this.field_22787.method_1507(null);
        }).method_46434(this.field_22789 / 2 - 75, this.field_22790 - 160, 150, 20).method_46431();
        method_37063(buttonWidget);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        // Lines are drawn at x 10, 20 apart, each as one unwrapped string; the last names /reset,
        // the same word the completed screen sends.
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Welcome to Bodkin Boat League Time Trials"), 10, 10, -1, true);

        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("These tracks introduce players to the custom mechanics of Bodkin Boats and test their skill"), 10, 30, -1, true);

        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("If you get stuck or want to start over type /reset to return to the start line"), 10, 50, -1, true);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
