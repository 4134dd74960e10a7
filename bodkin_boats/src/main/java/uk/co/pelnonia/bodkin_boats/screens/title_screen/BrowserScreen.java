/*
 * Wraps an embedded MCEF browser as a screen, drawing the page as one textured quad over the whole
 * screen and forwarding mouse input to it. GUI coordinates are multiplied by the window scale
 * factor, both for the browser size and for mouse positions. Subclasses set initialPageUrl and
 * transparentBackground before method_25426 runs, since initBrowser reads them there. The browser
 * lives from the first method_25426 until method_25419 or method_25432 closes it and nulls the
 * field; the next method_25426 then creates a new one.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_757;

import org.joml.Matrix4f;

import java.util.Objects;

public class BrowserScreen extends class_437 {

    /**
     * Null before the first method_25426 and after closing; each method here checks for that.
     */
    private MCEFBrowser browser;
    public boolean transparentBackground = false;
    public String initialPageUrl = "http://localhost:6272/bodkin-boats-league/in_game/background.php";

    /**
     * The URL last given to the browser, compared with initialPageUrl so that a repeated
     * method_25426 reloads only when the URL has changed.
     */
    private String loadedPageUrl;

    public MCEFBrowser getBrowser() {
        return browser;
    }

    protected BrowserScreen(class_2561 title) {
        super(title);
    }

    protected BrowserScreen(class_2561 title, String url) {
        super(title);
        initialPageUrl = url;
    }

    @Override
    public void method_25426() {
        super.method_25426();
        initBrowser();
    }

    @Override
    public void method_25410(class_310 minecraft, int width, int height) {
        super.method_25410(minecraft, width, height);

        //resizing the screen
        if(browser != null) {
            // Width and height here are GUI units: a scale of 2 turns 480 by 270 into a 960 by 540
            // browser, and the cast drops any fraction.
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.resize((int)(width * scaleFactor), (int) (height * scaleFactor));
        }
    }

    private void initBrowser() {
        // The browser is created only once. A later init reuses it and loads initialPageUrl only
        // if it has changed, so a changed transparentBackground is ignored.
        if(browser == null){
            // The transparency flag is fixed at creation, and loadedPageUrl is recorded so the
            // next init does not reload the same page.
            browser = MCEF.createBrowser(initialPageUrl, this.transparentBackground);
            loadedPageUrl = initialPageUrl;
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.resize((int) (field_22789 * scaleFactor), (int) (field_22790 * scaleFactor));
        }
        else if(!Objects.equals(initialPageUrl, loadedPageUrl)){
            browser.loadURL(initialPageUrl);
            loadedPageUrl = initialPageUrl;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {

        // Nothing is drawn until the browser exists. The quad uses the current matrix, so a
        // translation pushed by a subclass, such as BbTitleScreen's z 1000, applies to it.
        if (browser != null) {
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.setShader(class_757::method_34543);
            RenderSystem.setShaderTexture(0, browser.getRenderer().getTextureID());

            class_289 t = class_289.method_1348();
            class_287 buffer = t.method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            Matrix4f positionMatrix = context.method_51448().method_23760().method_23761();
            // Corners go (0,0), (0,height), (width,height), (width,0), with texture coordinates 0
            // to 1, so the whole page texture is stretched across the full screen.
            buffer.method_22918(positionMatrix, 0, 0, 0).method_22913(0, 0).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, 0, field_22790, 0).method_22913(0f, 1f).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, field_22789, field_22790, 0).method_22913(1f, 1f).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, field_22789, 0, 0).method_22913(1f, 0).method_1336(255, 255, 255, 255);

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            class_286.method_43433(buffer.method_60800());
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // When super handles the click, the browser never sees it. Otherwise the press is
        // forwarded and focus is set, but false is returned either way; negative coordinates are
        // dropped.
        if (super.method_25402(mouseX, mouseY, button))
            return true;
        if (browser != null && mouseX >= 0 && mouseY >= 0) {
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.sendMousePress((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor), button);
            browser.setFocus(true);
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Unlike a press, a release is forwarded whether or not super handles it, and super's
        // result is returned afterwards.
        if (browser != null && mouseX >= 0 && mouseY >= 0) {
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.sendMouseRelease((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor), button);
            browser.setFocus(true);
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        if (browser != null && mouseX >= 0 && mouseY >= 0) {
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.sendMouseMove((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor));
            browser.setFocus(true);
        }
        super.method_16014(mouseX, mouseY);
    }

    @Override
    public void method_25419() {
        // closeBrowser nulls the field, so a later close from method_25432 finds null and does
        // nothing.
        closeBrowser();
        super.method_25419();
    }

    void closeBrowser() {
        if (browser != null) {
            browser.close();
            browser = null;
        }
    }

    @Override
    public void method_25432() {

        // Same close as closeBrowser, done inline; the null field makes repeated calls harmless
        // and lets the next method_25426 create a fresh browser.
        if (browser != null) {
            browser.close();
            browser = null;
        }
        super.method_25432();
    }
}
