/*
 * Renders the client world from a given camera into off-screen framebuffers, using the
 * GuiPortalRendering API of Immersive Portals. Two lazily created framebuffers and two UUIDs serve
 * two targets, the media-room screen and the track preview. A caller passes a matching buffer and
 * UUID to renderPortalTexture.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_6367;
import net.minecraft.class_746;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.render.GuiPortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

@Environment(EnvType.CLIENT)
public class TrackCameraRenderer {

    /**
     * Both UUIDs are random for each run and are passed only as the render description that tells
     * the submitted renders apart.
     */
    public static UUID mediaRoomScreenUuid = UUID.randomUUID();
    public static UUID trackPreviewUuid = UUID.randomUUID();


    /**
     * The render is only queued. The framebuffer holds the image after the next frame is drawn, so
     * a caller that reads it in the same frame gets the previous contents. Sky, fog, hand and view
     * bobbing are turned off, and render distance is 64.
     */
    public static void renderPortalTexture(class_746 player, class_243 cameraPos, Matrix4f cameraTransformation, class_276 frameBuffer, UUID uuid){
        WorldRenderInfo worldRenderInfo = new WorldRenderInfo.Builder()
            .setWorld(player.field_17892)
            .setCameraPos(cameraPos)
            .setCameraTransformation(cameraTransformation)
            .setOverwriteCameraTransformation(true)
            .setDescription(uuid)
            .setRenderDistance(64)
            .setDoRenderHand(false)
            .setEnableViewBobbing(false)
            .setDoRenderSky(false)
            .setHasFog(false)
            .build();

        GuiPortalRendering.submitNextFrameRendering(worldRenderInfo, frameBuffer);
    }

    private static class_276 createFramebuffer(){
        class_276 mcFB = class_310.method_1551().method_1522();
        // The new buffer copies field_1482 and field_1481 from the framebuffer returned by
        // method_1522 at the moment of creation.
        return new class_6367(mcFB.field_1482, mcFB.field_1481, true, true);
    }



    private static class_276 mediaRoomScreenFrameBuffer = null;

    /**
     * Created on the first call and then reused. Later changes to the main framebuffer are not
     * copied into it.
     */
    public static class_276 getMediaRoomScreenFrameBuffer(){
        if(mediaRoomScreenFrameBuffer == null){
            mediaRoomScreenFrameBuffer = createFramebuffer();
        }

        return mediaRoomScreenFrameBuffer;
    }

    private static class_276 trackPreviewFrameBuffer = null;

    /**
     * Lazily created and reused in the same way as the media-room buffer.
     */
    public static class_276 getTrackPreviewFrameBuffer(){
        if(trackPreviewFrameBuffer == null){
            trackPreviewFrameBuffer = createFramebuffer();
        }

        return trackPreviewFrameBuffer;
    }
}
