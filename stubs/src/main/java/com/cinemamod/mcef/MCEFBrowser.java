// Stand-in for MCEF's browser: plain state (URL, size, focus, closed); loadURL stores the navigation and getURL hands it back; input does nothing.
package com.cinemamod.mcef;

public class MCEFBrowser {
    private final boolean transparent;
    private final MCEFRenderer renderer = new MCEFRenderer();
    private String url;
    private int width;
    private int height;
    private boolean focused;
    private boolean closed;

    MCEFBrowser(String url, boolean transparent) {
        this.url = url;
        this.transparent = transparent;
    }

    public void loadURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public MCEFRenderer getRenderer() {
        return renderer;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public void sendMousePress(int x, int y, int button) {
    }

    public void sendMouseRelease(int x, int y, int button) {
    }

    public void sendMouseMove(int x, int y) {
    }

    public void close() {
        closed = true;
    }

    // ---- read by the host and tests ----

    public boolean isTransparent() {
        return transparent;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isClosed() {
        return closed;
    }
}
