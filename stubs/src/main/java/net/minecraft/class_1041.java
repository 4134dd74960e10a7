// Stand-in for the game's window (class_1041): sizes and scale only; there is no real window (it reports itself fullscreen, so nothing tries to resize it).
package net.minecraft;

public class class_1041 {
    private int framebufferWidth = 854;
    private int framebufferHeight = 480;
    private double scaleFactor = 1.0;
    private boolean fullscreen = true;

    /** getHandle: no native window */
    public long method_4490() {
        return 0L;
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** setScaleFactor */
    public void method_15997(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /** isFullscreen */
    public boolean method_4498() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return framebufferHeight;
    }

    /** Sets the framebuffer size (what a resize does). */
    public void setFramebufferSize(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
    }

    /** getScaledWidth */
    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    /** getScaledHeight */
    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }
}
