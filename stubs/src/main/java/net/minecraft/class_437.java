// Stand-in for the game's screen (class_437): title, size, child widgets and the lifecycle the game drives (ScreenMixin target tick, ScreenAccess target addDrawableChild).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client, textRenderer */
    protected class_310 field_22787;
    protected class_327 field_22793;
    /** width, height */
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** children */
    public List<? extends class_364> method_25396() {
        // A read-only view, where the game's screen hands back its own list.
        return Collections.unmodifiableList(children);
    }

    /** The buttons now on the screen, in the order they were added (for the host's "click" word). */
    public List<class_4185> buttons() {
        List<class_4185> buttons = new ArrayList<>();
        for (class_364 child : children) {
            if (child instanceof class_4185 button) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    /** init(client, width, height): what the game calls when the screen is opened */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** clearAndInit */
    protected void method_41843() {
        method_37067();
        method_25426();
    }

    /** init: subclasses add their widgets */
    protected void method_25426() {
    }

    /** resize */
    public void method_25410(class_310 client, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** tick */
    public void method_25393() {
    }

    /** render: background, then every drawable */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background step draws nothing here, where the game's screen draws a panorama or a
        // blurred, darkened world behind the widgets.
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: draws nothing */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableChild) {
        drawables.add(drawableChild);
        children.add(drawableChild);
        return drawableChild;
    }

    /** addDrawable */
    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    /** clearChildren */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        for (class_364 child : new ArrayList<>(children)) {
            child.method_16014(mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Other keys go nowhere here; the game's screen passes them on to the focused child and
        // moves focus with Tab and the arrow keys.
        return false;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    /** removed: the screen is being replaced */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + field_22785.getString() + "]";
    }
}
