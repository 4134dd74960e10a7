/*
 * Shows an About page through the BrowserScreen base and adds a Back control whose handler closes
 * the browser and opens a new BbTitleScreen.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class BbAboutScreen extends BrowserScreen {
    public class_4185 backButton;

    protected BbAboutScreen() {
        super(
                class_2561.method_30163("About"),
                "https://files.modhost.example/bodkinBoats/about.html"
        );
    }

    @Override
    public void method_25426() {
        super.method_25426();

        // Offsets from field_22789 and field_22790 place the control relative to those values,
        // recomputed each time method_25426 runs.
        this.backButton = class_4185.method_46430(
                class_2561.method_30163("Back"),
                button -> {
                    assert field_22787 != null;

                    // closeBrowser runs before method_1507, so the browser is shut before the new
                    // BbTitleScreen is set.
                    closeBrowser();
                    field_22787.method_1507(new BbTitleScreen());
                }
        ).method_46434(
                this.field_22789 - 110,
                this.field_22790 - 30,
                100,
                20
        ).method_46431();
        this.method_37063(this.backButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
