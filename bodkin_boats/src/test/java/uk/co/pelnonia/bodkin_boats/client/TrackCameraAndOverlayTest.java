/*
 * Checks two client-side features of a running game, driven through chat commands. Checkpoint
 * labels show on the HUD only while method_3955 is set to true on the object that method_1561
 * returns. Once the spectator_cam effect is given, a track camera moves the player to the camera's
 * spot and sets the value read through field_1690 to the camera's number.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.GameTestBase;

class TrackCameraAndOverlayTest extends GameTestBase {
    @Test
    void debugOverlayLabelsCheckpointsOnlyWithHitboxesShown() {
        run("/gamemode creative");
        run("/add_checkpoint 3 5");
        assertFalse(game.client().getLastHudText().contains("Checkpoint 3"));
        // Turned on only after checking that the label is absent, so the label is shown to depend
        // on this setting. It is set back to false at the end, so later tests in the same game
        // start with it off.
        game.client().method_1561().method_3955(true);
        game.tick(1);
        assertTrue(game.client().getLastHudText().contains("Checkpoint 3"), game.client().getLastHudText().toString());
        game.client().method_1561().method_3955(false);
    }

    @Test
    void spectatorCamPlayerIsPutAtTheTrackCamera() {
        run("/gamemode creative");
        run("/tp 10 64 10");
        run("/add_track_camera true 70 false");
        run("/tp 0 64 0", 10);
        class_746 player = game.client().field_1724;
        assertEquals(0.0, player.method_23317());

        run("/effect give @s bodkin_boats:spectator_cam", 3);
        assertTrue(game.client().getLastHudText().contains("Effect: Spectator Cam"), game.client().getLastHudText().toString());
        // The camera was added while standing at 10, 64, 10. The player ends up half a block into
        // that block on x and z and one and a half blocks above its floor, which is 10.5, 65.5,
        // 10.5.
        assertEquals(10.5, player.method_23317());
        assertEquals(65.5, player.method_23318());
        assertEquals(10.5, player.method_23321());
        // The camera was added with 70, and that number must now be read back here.
        assertEquals(70, game.client().field_1690.method_41808().method_41753());
    }
}
