/*
 * Holds a media-room screen's placement (position, scale, rotation) and the last camera pitch and
 * yaw, and passes them to BodkinBoatsClient.renderMediaRoomScreen on each render. With a track
 * camera and a pitch/yaw result, the screen views from that camera with the yaw turned 180
 * degrees, and the result is stored for the next frame. Otherwise it views from a fixed point at y
 * -1000 with zero angles.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;

public class MediaRoomScreen {

    public static Vector3f MEDIA_ROOM_SCREEN_POS = new Vector3f(0.0f, -1000.0f, 0.0f);
    public static float MEDIA_ROOM_SCREEN_SCALE = 1.0f;
    public static float MEDIA_ROOM_SCREEN_ROTATION = 0.0f;

    public static float CAM_PITCH = 0.0f;
    public static float CAM_YAW = 0.0f;

    /**
     * Restores the starting values: the screen parked at y -1000, unit scale, no rotation and zero
     * camera angles.
     */
    public static void clear(){
        MEDIA_ROOM_SCREEN_POS = new Vector3f(0.0f, -1000.0f, 0.0f);
        MEDIA_ROOM_SCREEN_SCALE = 1.0f;
        MEDIA_ROOM_SCREEN_ROTATION = 0.0f;

        CAM_PITCH = 0.0f;
        CAM_YAW = 0.0f;
    }

    public static void render(WorldRenderContext worldRenderContext) {
        float tickDelta = worldRenderContext.tickCounter().method_60637(true);
        // The stored angles are passed back in each frame, so the camera system starts from the
        // previous frame's output.
        PitchAndYaw pitchAndYaw = TrackCameraSystem.getPitchAndYaw(tickDelta, CAM_PITCH, CAM_YAW);

        if(TrackCameraSystem.trackCamera != null && pitchAndYaw != null) {
            BodkinBoatsClient.renderMediaRoomScreen(
                    worldRenderContext,
                    new class_243(MEDIA_ROOM_SCREEN_POS.x, MEDIA_ROOM_SCREEN_POS.y, MEDIA_ROOM_SCREEN_POS.z),
                    MEDIA_ROOM_SCREEN_ROTATION,
                    MEDIA_ROOM_SCREEN_SCALE,
                    TrackCameraSystem.trackCamera.pos.method_46558(),
                    pitchAndYaw.pitch(),
                    pitchAndYaw.yaw() + 180
            );

            CAM_PITCH = pitchAndYaw.pitch();
            CAM_YAW = pitchAndYaw.yaw();
        }
        else{
            BodkinBoatsClient.renderMediaRoomScreen(
                    worldRenderContext,
                    new class_243(MEDIA_ROOM_SCREEN_POS.x, MEDIA_ROOM_SCREEN_POS.y, MEDIA_ROOM_SCREEN_POS.z),
                    MEDIA_ROOM_SCREEN_ROTATION,
                    MEDIA_ROOM_SCREEN_SCALE,
                    new class_243(0.0d, -1000.0d, 0.0d),
                    0.0f,
                    0.0f
            );
        }
    }
}
