/*
 * While Immersive Portals renders a world view into a framebuffer, this hook can swap the client's
 * field-of-view option for the track camera's own value. It then restores the option afterwards.
 * The head hook always records the current option in PLAYER_FOV. It overrides the option only when
 * the render is for the media room screen and a track camera exists. The return hook writes
 * PLAYER_FOV back every time, whether or not an override happened, so both hooks share that one
 * static value.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.GuiPortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

import uk.co.pelnonia.bodkin_boats.track.TrackCameraRenderer;
import uk.co.pelnonia.bodkin_boats.track.TrackCameraSystem;

@Environment(EnvType.CLIENT)
@Mixin(GuiPortalRendering.class)
public class GuiPortalRenderingMixin {
    /**
     * Static and shared by every render call. It holds the option value saved by the most recent
     * head hook, and starts at 90.
     */
    @Unique
    private static int PLAYER_FOV = 90;

    @Inject(method = "renderWorldIntoFrameBuffer(Lqouteall/imm_ptl/core/render/context_management/WorldRenderInfo;Lnet/minecraft/client/gl/Framebuffer;)V", at = @At("HEAD"))
    private static void renderWorldIntoFrameBuffer_head(WorldRenderInfo worldRenderInfo, class_276 framebuffer, CallbackInfo ci) {
        // Saved before any override, so the return hook can put back the option as the player had
        // it.
        PLAYER_FOV = (Integer)class_310.method_1551().field_1690.method_41808().method_41753();
        // description may be null, so it is checked first. The trackCamera check keeps getFov from
        // being called on a missing camera.
        if(
            worldRenderInfo.description != null
            &&
            worldRenderInfo.description.equals(TrackCameraRenderer.mediaRoomScreenUuid)
            &&
            TrackCameraSystem.trackCamera != null
        ) {
            class_310.method_1551().field_1690.method_41808().method_41748(TrackCameraSystem.trackCamera.getFov());
        }
    }


    @Inject(method = "renderWorldIntoFrameBuffer(Lqouteall/imm_ptl/core/render/context_management/WorldRenderInfo;Lnet/minecraft/client/gl/Framebuffer;)V", at = @At("RETURN"))
    private static void renderWorldIntoFrameBuffer_return(WorldRenderInfo worldRenderInfo, class_276 framebuffer, CallbackInfo ci) {
        // Runs on every return, including renders that were never overridden. In that case it
        // writes back the value saved at the head.
        class_310.method_1551().field_1690.method_41808().method_41748(PLAYER_FOV);
    }
}
