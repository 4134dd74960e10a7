/*
 * Runs each track authoring command as typed chat and checks three things: the feedback lines, the
 * saved track state, and the client-side copies of the same data. Every test starts in creative
 * mode because the commands refuse other modes, as the last test shows for the whole command list.
 * Positions are taken from the player's position, floored, so teleporting to 100.5 64 0.5 records
 * 100, 64, 0. BRS triggers sit three blocks below the player and cameras one block above.
 */
package uk.co.pelnonia.bodkin_boats.authoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.BrsTrigger;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.MediaRoomScreen;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

class TrackAuthoringTest extends AuthoringTestBase {
    @BeforeEach
    void creative() {
        run("/gamemode creative");
    }

    /**
     * Returns the first entry with the given index, or null. This lets it work on both the saved
     * list and the client tracker's list.
     */
    private static Checkpoint checkpoint(List<Checkpoint> list, int index) {
        return list.stream().filter(c -> c.index == index).findFirst().orElse(null);
    }

    @Test
    void addCheckpoint() {
        run("/tp 100.5 64 0.5");
        // Index 0 is refused and the first index 1 is stored with scale 5. The repeat with scale 7
        // is refused, so the saved scale stays 5.
        List<String> out = type("/add_checkpoint 0 5", "/add_checkpoint 1 5", "/add_checkpoint 1 7");
        assertTrue(printed(out, "Index must be at least 1") && printed(out, "Index already used"), out.toString());
        // The expected text keeps the doubled space after the coordinates exactly as the command
        // prints it.
        assertTrue(printed(out, "Added checkpoint 1 at 100, 64, 0,  with scale 5.0"), out.toString());
        Checkpoint saved = checkpoint(state().checkpoints, 1);
        assertEquals(new class_2338(100, 64, 0), saved.pos);
        assertEquals(5f, saved.scale);
        // No stored checkpoint has an index below 1, and index 1 appears only as the entry found
        // above.
        assertTrue(state().checkpoints.stream().allMatch(c -> c.index > 0 && (c.index != 1 || c == saved)));
        assertEquals(new class_2338(100, 64, 0), checkpoint(ClientCheckpointTracker.CHECKPOINTS, 1).pos);
    }

    @Test
    void moveCheckpoint() {
        run("/tp 110.5 64 0.5");
        // The three numbers after the index shift x and z and add to the scale: 110+3 = 113, 0-4 =
        // -4 and 4+2 = 6, with y left at 64.
        List<String> out = type("/add_checkpoint 2 4", "/move_checkpoint 2 3 -4 2", "/move_checkpoint 99 1 1 1");
        assertTrue(printed(out, "Moved checkpoint 2 to 113, 64, -4"), out.toString());
        assertTrue(printed(out, "Could not find checkpoint 99"), out.toString());
        Checkpoint moved = checkpoint(state().checkpoints, 2);
        assertEquals(new class_2338(113, 64, -4), moved.pos);
        assertEquals(6f, moved.scale);
        // The client tracker also receives the moved position and the new scale.
        assertEquals(new class_2338(113, 64, -4), checkpoint(ClientCheckpointTracker.CHECKPOINTS, 2).pos);
        assertEquals(6f, checkpoint(ClientCheckpointTracker.CHECKPOINTS, 2).scale);
    }

    @Test
    void removeCheckpoint() {
        run("/tp 120.5 64 0.5");
        // The second removal finds nothing because the first one already took the checkpoint away.
        List<String> out = type("/add_checkpoint 3 4", "/remove_checkpoint 3", "/remove_checkpoint 3");
        assertTrue(printed(out, "Removed checkpoint 3") && printed(out, "Could not find checkpoint 3"), out.toString());
        assertEquals(null, checkpoint(state().checkpoints, 3));
        assertEquals(null, checkpoint(ClientCheckpointTracker.CHECKPOINTS, 3));
    }

    @Test
    void aBoatOnATrackWithoutCheckpointOneIsCheckedWithoutError() {
        // Checkpoint 1 is removed, so only checkpoint 4 exists while the player sits in a boat for
        // three ticks. Checkpoint 4 is then removed again, and the only check is that no error
        // line appears.
        List<String> out = type("/tp 130.5 64 0.5", "/remove_checkpoint 1", "/add_checkpoint 4 4", "/boat", "wait 3", "/gamemode creative", "/remove_checkpoint 4");
        assertFalse(printed(out, "[error]"), out.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void addBrsTrigger() throws Exception {
        run("/tp 130.5 64 0.5");
        // The trigger's center lands three blocks below the player, at 130, 61, 0, while the
        // target is stored exactly as typed.
        List<String> out = run("/add_brs_trigger 5 123 456 789");
        assertTrue(printed(out, "Added brsTrigger at 130, 61, 0,  with scale 5.0 and target 123, 456, 789"), out.toString());
        BrsTrigger saved = state().brsTriggers.stream().filter(t -> t.center.equals(new class_2338(130, 61, 0))).findFirst().orElseThrow();
        assertEquals(new class_2338(123, 456, 789), saved.target);
        // The client's trigger list is a private field, so it is read by reflection and the cast
        // is unchecked.
        assertTrue(((List<BrsTrigger>) clientBrs("brsTriggers")).stream().anyMatch(t -> t.center.equals(saved.center) && t.scale == 5f));
    }

    @Test
    @SuppressWarnings("unchecked")
    void removeBrsTrigger() throws Exception {
        run("/tp 140.5 64 0.5");
        run("/add_brs_trigger 4 1 70 1");
        // Three blocks along x is outside the trigger, so nothing is removed until the player goes
        // back to 140.5.
        run("/tp 143.5 64 0.5");
        List<String> out = run("/remove_brs_trigger");
        assertTrue(printed(out, "No brsTrigger here to remove"), out.toString());
        run("/tp 140.5 64 0.5");
        out = run("/remove_brs_trigger");
        assertTrue(printed(out, "Removed brsTrigger"), out.toString());
        assertFalse(state().brsTriggers.stream().anyMatch(t -> t.center.method_10263() == 140));
        assertFalse(((List<BrsTrigger>) clientBrs("brsTriggers")).stream().anyMatch(t -> t.center.method_10263() == 140));
    }

    @Test
    void setGlobalBrsRecoverY() throws Exception {
        List<String> out = run("/set_global_brs_recover_y 40");
        assertTrue(printed(out, "Set global BRS recover Y to 40"), out.toString());
        assertEquals(40, state().globalBrsRecoverY);
        assertEquals(40, clientBrs("globalRecoverY"));
    }

    @Test
    void brsTriggerCubeIsTheSameForRemovalAndForTheClientBoat() {
        run("/tp 210.5 64 0.5");
        // The trigger is centred three blocks below the player, at 210, 61, 0, with scale 4.
        run("/add_brs_trigger 4 230 70 0");
        try {
            // Both 212.5 along x and 65.5 in height fall outside the trigger for removal, so two
            // "No brsTrigger" lines are expected.
            List<String> out = type("/tp 212.5 64 0.5", "/remove_brs_trigger", "/tp 210.5 65.5 0.5", "/remove_brs_trigger");
            assertEquals(2, out.stream().filter(l -> l.contains("No brsTrigger here to remove")).count(), out.toString());
            // Boarding at 212.5 leaves BRS off, while boarding at 210.5 starts it, so the boat
            // uses the same boundary along x as removal.
            type("/tp 212.5 64 0.5", "/boat");
            assertFalse(BrsHandler.doingBrs());
            type("/tp 210.5 64 0.5", "/boat");
            assertTrue(BrsHandler.doingBrs());
            // Height 65 is still inside the trigger, unlike 65.5 above.
            out = type("/gamemode creative", "/tp 210.5 65 0.5", "/remove_brs_trigger");
            assertTrue(printed(out, "Removed brsTrigger"), out.toString());
        } finally {
            // BRS started by the boat is cleared even when an assertion fails, so it does not
            // carry into later tests that share the game.
            BrsHandler.selfClear();
        }
    }

    @Test
    void addPowerUpSpawn() {
        run("/tp 150.5 64 0.5");
        List<String> out = type("/add_power_up_spawn", "/add_power_up_spawn");
        // The second call on the same block is refused, and the state holds that position only
        // once.
        assertTrue(printed(out, "Added power up spawn at 150, 64, 0") && printed(out, "Already a power up spawn here"), out.toString());
        assertEquals(1, state().powerUpCollectableSpawnPoints.stream().filter(p -> p.equals(new class_2338(150, 64, 0))).count());
        assertTrue(BodkinBoatsClient.POWER_UP_COLLECTABLE_SPAWNS.contains(new class_2338(150, 64, 0)));
    }

    @Test
    void addStartingGridPosition() {
        run("/tp 160.5 64 0.5");
        List<String> out = type("/add_starting_grid_position", "/add_starting_grid_position");
        assertTrue(printed(out, "Added position at 160, 64, 0") && printed(out, "Already a position here"), out.toString());
        // As with power-up spawns, the refused duplicate leaves the position stored once.
        assertEquals(1, state().startingGrid.stream().filter(p -> p.equals(new class_2338(160, 64, 0))).count());
        assertTrue(BodkinBoatsClient.STARTING_GRID_POSITIONS.contains(new class_2338(160, 64, 0)));
    }

    @Test
    void setStartingRotation() {
        List<String> out = run("/set_starting_rotation 90 true");
        // Rotations are folded into the range above -360 up to 0, so 90 becomes 90 - 360 = -270.
        assertTrue(printed(out, "Set starting rotation to: -270"), out.toString());
        assertEquals(-270, state().startingGridDirection);
        assertTrue(state().startingGridCornerOfBlock);
    }

    @Test
    void rotationIsNormalisedToMinus360ExclusiveToZero() {
        // Each pair is a typed rotation and its stored result. For example, 1 becomes -359, -721
        // becomes -721 + 720 = -1, 1000 becomes 1000 - 1080 = -80, and both 360 and -360 become 0.
        int[][] cases = {{0, 0}, {360, 0}, {-360, 0}, {-1, -1}, {1, -359}, {-721, -1}, {1000, -80}};
        for (int[] c : cases) {
            run("/set_starting_rotation " + c[0] + " false");
            assertEquals(c[1], state().startingGridDirection, "rotation " + c[0]);
        }
    }

    @Test
    void addTrackCamera() {
        run("/tp 170.5 64 0.5");
        // The first command places a camera one block above the player, at 170, 65, 0. The second
        // targets the same block and is refused. The third fails argument parsing because fov is
        // capped at 180.
        List<String> out = type("/add_track_camera false 70 true", "/add_track_camera true 50 false", "/add_track_camera true 181 false");
        assertTrue(printed(out, "Added camera at 170, 65, 0,  with yaw dynamic  and pitch dynamic  with fov 70"), out.toString());
        assertTrue(printed(out, "Already a camera here") && printed(out, "Integer must not be more than 180"), out.toString());
        TrackCamera saved = state().trackCameras.stream().filter(c -> c.pos.equals(new class_2338(170, 65, 0))).findFirst().orElseThrow();
        assertEquals(999f, saved.yaw);
        assertEquals(70, saved.fov);
        assertEquals(2, saved.mediaRoomAsInt);
        // The refused duplicate left no second camera on that block.
        assertEquals(1, state().trackCameras.stream().filter(c -> c.pos.equals(saved.pos)).count());
        assertTrue(BodkinBoatsClient.TRACK_CAMERAS.stream().anyMatch(c -> c.pos.equals(saved.pos) && c.fov == 70));
    }

    @Test
    void removeTrackCamera() {
        run("/tp 180.5 64 0.5");
        run("/add_track_camera true 60 false");
        // The camera was placed from y 64 and stored at y 65. Removal from y 66 finds nothing,
        // while standing back at 64 removes it.
        run("/tp 180.5 66 0.5");
        List<String> out = run("/remove_track_camera");
        assertTrue(printed(out, "No camera here to remove"), out.toString());
        run("/tp 180.5 64 0.5");
        out = run("/remove_track_camera");
        assertTrue(printed(out, "Removed camera"), out.toString());
        assertFalse(state().trackCameras.stream().anyMatch(c -> c.pos.method_10263() == 180));
        assertFalse(BodkinBoatsClient.TRACK_CAMERAS.stream().anyMatch(c -> c.pos.method_10263() == 180));
    }

    @Test
    void setMediaRoomKeepsPeopleInsideFromRacing() {
        run("/tp 190.5 64 0.5");
        // The media room is recorded at the player's floored position and copied to the client.
        List<String> out = run("/set_media_room");
        assertTrue(printed(out, "Set media room to 190, 64, 0"), out.toString());
        assertEquals(new class_2338(190, 64, 0), state().mediaRoom);
        assertEquals(new class_2338(190, 64, 0), BodkinBoatsClient.MEDIA_ROOM);
        // A player standing in the media room is not counted as signed up, while three blocks away
        // along x they are.
        assertFalse(BodkinBoats.playerSignedUp(game.player(), game.server()));
        run("/tp 193.5 64 0.5");
        assertTrue(BodkinBoats.playerSignedUp(game.player(), game.server()));
    }

    @Test
    void setMediaRoomScreen() {
        // Scale 51 exceeds the argument's cap of 50 and is refused before the command runs. The
        // second line sets position, scale and rotation, each with its own feedback line.
        List<String> out = type("/set_media_room_screen 1.25 2.5 3.75 51 90", "/set_media_room_screen 1.25 2.5 3.75 4 90");
        assertTrue(printed(out, "Float must not be more than 50.0"), out.toString());
        assertTrue(printed(out, "Set media room screen pos to 1.25, 2.5, 3.75") && printed(out, "Set media room screen scale to 4.0")
                && printed(out, "Set media room screen rot to 90.0"), out.toString());
        assertEquals(4f, state().mediaRoomScreenScale);
        assertEquals(90f, state().mediaRoomScreenRot);
        // The saved state and the client's MediaRoomScreen statics hold the same values.
        assertEquals(3.75f, state().mediaRoomScreenPos.z);
        assertEquals(2.5f, MediaRoomScreen.MEDIA_ROOM_SCREEN_POS.y);
        assertEquals(4f, MediaRoomScreen.MEDIA_ROOM_SCREEN_SCALE);
        assertEquals(90f, MediaRoomScreen.MEDIA_ROOM_SCREEN_ROTATION);
    }

    @Test
    void setMusicSet() {
        // Set 0 is refused, so the stored set stays 3.
        List<String> out = type("/set_music_set 3", "/set_music_set 0");
        assertTrue(printed(out, "Set music set to: 3") && printed(out, "Music set must be >= 1"), out.toString());
        assertEquals(3, state().musicSet);
    }

    @Test
    void trackNameAndMessageAreShownByTrack() {
        List<String> before = run("/track");
        // Quotes let a name or message contain spaces, and the stored text has no quotes.
        List<String> out = type("/set_track_name \"Test Loop\"", "/set_track_message \"Mind the ice\"", "/track");
        assertTrue(printed(before, "Unnamed track"), before.toString());
        assertTrue(printed(out, "Set track name to: Test Loop") && printed(out, "Set track message to: Mind the ice"), out.toString());
        assertTrue(printed(out, "Track name: Test Loop") && printed(out, "[feedback] Mind the ice"), out.toString());
        assertEquals("Test Loop", state().trackName);
        assertEquals("Mind the ice", state().trackMessage);
    }

    @Test
    void setTimeTrialStartsATimeTrialWhenIdle() {
        // Turning time trial on puts the race state at 7 on both server and client. It also sends
        // the track name and music set to the client.
        List<String> out = run("/set_time_trial true");
        assertTrue(printed(out, "Set time trial to: true"), out.toString());
        assertTrue(state().timeTrial);
        assertEquals(7, BodkinBoats.RACE_STATE);
        assertEquals(7, BodkinBoatsClient.RACE_STATE);
        assertEquals(state().trackName, BodkinBoatsClient.TRACK_NAME);
        assertEquals(state().musicSet, MusicSystem.set);
        // Turning the flag off leaves the race state at 7, and only /end_race brings it back to
        // -1.
        run("/set_time_trial false");
        assertFalse(state().timeTrial);
        assertEquals(7, BodkinBoats.RACE_STATE);
        run("/end_race");
        assertEquals(-1, BodkinBoats.RACE_STATE);
    }

    @Test
    void everyAuthoringCommandRefusesAPlayerNotInCreative() {
        run("/tp 200.5 64 0.5");
        run("/gamemode adventure");
        // The state is captured in adventure mode before any command and must be unchanged after
        // all the refusals.
        class_2487 before = state().method_75(new class_2487(), null);
        String[] commands = {"/add_checkpoint 50 5", "/move_checkpoint 1 1 1 1", "/remove_checkpoint 1", "/add_brs_trigger 4 1 1 1",
                "/remove_brs_trigger", "/set_global_brs_recover_y 1", "/add_power_up_spawn", "/add_starting_grid_position",
                "/set_starting_rotation 45 true", "/add_track_camera true 70 false", "/remove_track_camera", "/set_media_room",
                "/set_media_room_screen 1 1 1 1 1", "/set_music_set 9", "/set_track_name x", "/set_track_message x", "/set_time_trial true"};
        for (String command : commands) {
            List<String> out = run(command);
            // The expected text must match the printed refusal exactly; any other output fails the
            // test and names the command.
            assertTrue(printed(out, "Must be a in creative to use this command"), command + ": " + out);
        }
        assertEquals(before, state().method_75(new class_2487(), null));
        // None of the refused commands started a race, so the race state stays -1.
        assertEquals(-1, BodkinBoats.RACE_STATE);
    }
}
