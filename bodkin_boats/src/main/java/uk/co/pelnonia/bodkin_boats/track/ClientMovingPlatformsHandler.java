/*
 * Draws each moving platform every frame at the position and yaw that getCurrentPosAndYaw gives
 * for the NtpTimeSync time. Where a platform appears therefore depends only on that time and the
 * platform's own data. Nothing here moves entities or keeps per-frame state; movingPlatforms is
 * public and clear empties it in place.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;

public class ClientMovingPlatformsHandler {
        public static List<MovingPlatform> movingPlatforms = new ArrayList<>();

        public static void clear() {
            movingPlatforms.clear();
        }

        public static void render(WorldRenderContext worldRenderContext) {
            for (MovingPlatform movingPlatform : movingPlatforms) {
                // The clock is read once per platform, so platforms in one frame can see slightly
                // different times.
                renderPlatform(worldRenderContext, movingPlatform, NtpTimeSync.getTrueTime());
            }
        }

        private static void renderPlatform(WorldRenderContext worldRenderContext, MovingPlatform movingPlatform, long now) {
            class_4587 matrices = worldRenderContext.matrixStack();
            class_4597 vertexConsumers = worldRenderContext.consumers();
            if (matrices != null && vertexConsumers != null) {
                matrices.method_22903();

                Vec3dAndYaw currentPosAndYaw = movingPlatform.getCurrentPosAndYaw(now);

                // The camera comes from the game client, not from worldRenderContext.camera().
                class_4184 camera = class_310.method_1551().field_1773.method_19418();
                // Order matters: camera offset, then platform position, then yaw, then scale.
                // Scaling last stretches sizeX, sizeY and sizeZ along the platform's own rotated
                // axes.
                matrices.method_22904(
                        -camera.method_19326().field_1352,
                        -camera.method_19326().field_1351,
                        -camera.method_19326().field_1350
                );

                matrices.method_22904(
                        currentPosAndYaw.vec3d().field_1352,
                        currentPosAndYaw.vec3d().field_1351,
                        currentPosAndYaw.vec3d().field_1350
                );

                matrices.method_22907(class_7833.field_40716.rotationDegrees(currentPosAndYaw.yaw()));

                matrices.method_22905(
                        movingPlatform.sizeX,
                        movingPlatform.sizeY,
                        movingPlatform.sizeZ
                );
                // The platform is drawn as an item stack of movingPlatform.block through the
                // context's matrix stack and consumers.
                class_310.method_1551().method_1480().method_23178(
                        new class_1799(movingPlatform.block),
                        class_811.field_4315,
                        255,
                        class_4608.field_21444,
                        worldRenderContext.matrixStack(),
                        worldRenderContext.consumers(),
                        worldRenderContext.world(),
                        0
                );

                matrices.method_22909();
            }
        }
}
