// Stand-in for the MCEF mod's entry point: creates plain browsers that hold their URL.
package com.cinemamod.mcef;

public final class MCEF {
    private MCEF() {
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        return new MCEFBrowser(url, transparent);
    }
}
