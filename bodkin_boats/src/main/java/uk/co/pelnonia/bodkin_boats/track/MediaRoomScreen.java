/*
 * Holds the media-room screen's placement and the last camera angles in static fields, and each
 * frame passes them to BodkinBoatsClient.renderMediaRoomScreen along with the track camera's
 * position. While there is no track camera or no pitch and yaw to use, it sends a fixed camera at
 * (0, -1000, 0) with zero angles. Otherwise it sends the interpolated camera, with yaw turned 180
 * degrees, and stores the pitch and yaw for the next frame. clear restores all fields to their
 * initial values.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;

public class MediaRoomScreen {

    /**
     * At y -1000 the screen starts far below the world until something sets its position.
     */
    public static Vector3f MEDIA_ROOM_SCREEN_POS = new Vector3f(0,-1000,0);
    public static float MEDIA_ROOM_SCREEN_SCALE = 1.0f;
    public static float MEDIA_ROOM_SCREEN_ROTATION = 0;
    /**
     * These keep the previous frame's camera angles and are passed back into getPitchAndYaw on the
     * next call.
     */
    public static float CAM_PITCH = 0.0f;
    public static float CAM_YAW = 0.0f;

    public static void clear() {
        MEDIA_ROOM_SCREEN_POS = new Vector3f(0,-1000,0);
        MEDIA_ROOM_SCREEN_SCALE = 1.0f;
        MEDIA_ROOM_SCREEN_ROTATION = 0;
        CAM_PITCH = 0.0f;
        CAM_YAW = 0.0f;
    }

    public static void render(WorldRenderContext worldRenderContext) {
        float tickDelta = worldRenderContext.tickCounter().method_60637(true);
        // The stored angles go in with the tick delta, so each frame's result depends on the
        // angles saved the frame before.
        PitchAndYaw pitchAndYaw = TrackCameraSystem.getPitchAndYaw(tickDelta, CAM_PITCH, CAM_YAW);

        // Without a camera or angles, the view is sent from (0, -1000, 0) with pitch and yaw 0,
        // and the stored angles are left unchanged.
        if(TrackCameraSystem.trackCamera == null || pitchAndYaw == null) {
            BodkinBoatsClient.renderMediaRoomScreen(worldRenderContext,
                    new class_243(MEDIA_ROOM_SCREEN_POS.x, MEDIA_ROOM_SCREEN_POS.y, MEDIA_ROOM_SCREEN_POS.z),
                    MEDIA_ROOM_SCREEN_ROTATION,
                    MEDIA_ROOM_SCREEN_SCALE,
                new class_243(0,-1000,0),
                0,
                0
            );
        }
        else {
            BodkinBoatsClient.renderMediaRoomScreen(worldRenderContext,
                    new class_243(MEDIA_ROOM_SCREEN_POS.x, MEDIA_ROOM_SCREEN_POS.y, MEDIA_ROOM_SCREEN_POS.z),
                    MEDIA_ROOM_SCREEN_ROTATION,
                    MEDIA_ROOM_SCREEN_SCALE,
                    TrackCameraSystem.getPos(tickDelta),
                    pitchAndYaw.pitch(),
                    pitchAndYaw.yaw() + 180
            );

            // Only the unturned yaw is stored, so the 180 degree turn is not added again on the
            // next frame.
            CAM_PITCH = pitchAndYaw.pitch();
            CAM_YAW = pitchAndYaw.yaw();
        }
    }
}
