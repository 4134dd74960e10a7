// Stand-in for the MCEF mod's entry point: creates plain browsers that fetch their pages and hold their URL.
package com.cinemamod.mcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MCEF {
    /** The browsers not closed yet, oldest first. */
    static final List<MCEFBrowser> BROWSERS = new CopyOnWriteArrayList<>();

    private MCEF() {
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        MCEFBrowser browser = new MCEFBrowser(url, transparent);
        BROWSERS.add(browser);
        return browser;
    }

    /** The browsers not closed yet (read by the host, which clicks their links). */
    public static List<MCEFBrowser> openBrowsers() {
        return List.copyOf(BROWSERS);
    }
}
