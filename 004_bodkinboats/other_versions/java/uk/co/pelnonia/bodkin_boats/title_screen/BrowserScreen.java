/*
 * A screen that shows an MCEF browser page stretched over the whole screen and forwards mouse
 * presses, releases and moves to it. The browser is created on the first init from initialPageUrl
 * and transparentBackground, and sized in physical pixels, i.e. screen size times the window scale
 * factor. The resize override keeps that size in step. The draw override maps the browser's
 * texture onto a quad the size of the screen. Both the close and the removal overrides close the
 * browser and set it to null, so the next init creates a new one.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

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

    private MCEFBrowser browser;

    public MCEFBrowser getBrowser() {
        return browser;
    }

    public boolean transparentBackground = false;

    /**
     * Subclasses replace this before calling the superclass init, because the browser is only
     * created there.
     */
    public String initialPageUrl = "http://localhost:6272/bodkin-boats-league/in_game/background.php";

    /**
     * The URL last handed to the browser; init compares against it so an unchanged page is not
     * loaded again.
     */
    private String loadedPageUrl;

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
    public void method_25410(net.minecraft.class_310 minecraft, int width, int height) {
        super.method_25410(minecraft, width, height);

        if (browser != null) {
            // Converts screen units to pixels: a 480 unit wide screen at scale 2 gives a 960 pixel
            // wide browser.
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.resize((int) (width * scaleFactor), (int) (height * scaleFactor));
        }
    }

    private void initBrowser() {

        // Built only once. Later inits load initialPageUrl in the same browser only if it has
        // changed, so a later change to transparentBackground has no effect.
        if (this.browser == null) {
            this.browser = MCEF.createBrowser(initialPageUrl, transparentBackground);
            this.loadedPageUrl = initialPageUrl;
            //Resize browser to take into account scale factor
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            this.browser.resize((int) (this.field_22789 * scaleFactor), (int) (this.field_22790 * scaleFactor));
        } else if (!Objects.equals(initialPageUrl, loadedPageUrl)) {
            this.browser.loadURL(initialPageUrl);
            this.loadedPageUrl = initialPageUrl;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (browser != null) {
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.setShader(class_757::method_34543);
            RenderSystem.setShaderTexture(0, browser.getRenderer().getTextureID());
            class_289 t = class_289.method_1348();
            // The four corners run top-left, bottom-left, bottom-right, top-right, with texture
            // coordinates 0 to 1. The whole page texture fills the screen, whatever its pixel
            // size.
            class_287 buffer = t.method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            Matrix4f positionMatrix = context.method_51448().method_23760().method_23761();
            buffer.method_22918(positionMatrix, 0f, 0, 0f).method_22913(0, 0).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, 0f, field_22790, 0f).method_22913(0, 1).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, field_22789, field_22790, 0f).method_22913(1, 1).method_1336(255, 255, 255, 255);
            buffer.method_22918(positionMatrix, field_22789, 0, 0f).method_22913(1, 0).method_1336(255, 255, 255, 255);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            class_286.method_43433(buffer.method_60800());
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The parent screen gets the click first; only clicks it does not take go to the browser.
        // The method returns false even after forwarding.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        // Negative coordinates are dropped. Forwarded positions are scaled to pixels like the
        // browser size, e.g. 100 at scale 2 becomes 200.
        if (browser != null && mouseX >= 0 && mouseY >= 0) {
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.sendMousePress((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor), button);
            browser.setFocus(true);
        }

        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (browser != null && mouseX >= 0 && mouseY >= 0) {
            double scaleFactor = class_310.method_1551().method_22683().method_4495();
            browser.sendMouseRelease((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor), button);
            browser.setFocus(true);
        }
        // Unlike presses, releases go to the browser first and the parent's result is always
        // returned.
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
        closeBrowser();
        super.method_25419();
    }

    /**
     * Does nothing when no browser exists. Setting the field to null lets a later init create a
     * fresh browser.
     */
    void closeBrowser() {
        if (browser != null) {
            browser.close();
            browser = null;
        }
    }

    @Override
    public void method_25432() {
        // Repeats the close logic, so removal also frees the browser when close was not called
        // first.
        if(browser != null) {
            browser.close();

            browser = null;
        }

        super.method_25432();
    }
}
