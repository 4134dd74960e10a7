// Stand-in for the BoatCam mod's config: one instance with the boat-mode switch.
package boatcam.config;

public class BoatCamConfig {
    private static final BoatCamConfig CONFIG = new BoatCamConfig();

    private boolean boatMode = false;

    public static BoatCamConfig getConfig() {
        return CONFIG;
    }

    public boolean isBoatMode() {
        return boatMode;
    }

    public void toggleBoatMode() {
        boatMode = !boatMode;
    }
}
