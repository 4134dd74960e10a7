/*
 * Answers whether the "immersive_portals" mod is loaded, asking the Fabric loader once and caching
 * the answer.
 */
package uk.co.pelnonia.bodkin_boats.misc;

import net.fabricmc.loader.api.FabricLoader;

public class OtherModsLoaded {
    /**
     * Boxed so that null can mean "not yet asked". After the first call it holds true or false.
     */
    private static Boolean immersivePortalsLoaded = null;

    public static boolean isImmersivePortalsLoaded() {
        if (immersivePortalsLoaded == null) {
            immersivePortalsLoaded = FabricLoader.getInstance().isModLoaded("immersive_portals");
        }

        return immersivePortalsLoaded;
    }
}
