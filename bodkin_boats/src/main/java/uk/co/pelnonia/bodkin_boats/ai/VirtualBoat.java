/*
 * Simulates a boat moving on a flat plane from four input flags and draws it at its simulated
 * offset. tick damps the velocities by friction, applies turning and thrust, then moves the
 * position. render draws two items through BodkinBoatsClient.renderItem at (x, 0, y), so the
 * plane's y axis becomes the world z axis.
 */
package uk.co.pelnonia.bodkin_boats.ai;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

public class VirtualBoat {
    public float x,y,velX,velY,yaw,velYaw;
    /**
     * Every velocity is multiplied by this once per tick; with no input, 0.989^100 ≈ 0.33, so
     * about a third of the speed remains after 100 ticks.
     */
    public float friction = 0.989f;

    public void tick(boolean pressingForward, boolean pressingBack, boolean pressingLeft, boolean pressingRight){
        this.velX *= this.friction;
        this.velY *= this.friction;
        this.velYaw *= this.friction;


        if (pressingLeft) {
            this.velYaw -= 1.0F;
        }

        if (pressingRight) {
            ++this.velYaw;
        }

        float forwardVelToAdd = 0;

        // Exactly one side key, with neither forward nor back held, adds a small 0.005 thrust
        // while turning.
        if ((pressingRight != pressingLeft) && !pressingForward && !pressingBack) {
            forwardVelToAdd += 0.005F;
        }

        // Yaw is updated before thrust is applied, so this tick's thrust already follows the new
        // heading.
        this.yaw += this.velYaw;

        if (pressingForward) {
            forwardVelToAdd += 0.04F;
        }

        if (pressingBack) {
            forwardVelToAdd -= 0.005F;
        }

        // Yaw is converted from degrees to radians (×π/180) before method_15374 and method_15362
        // split the thrust between the two axes; forward alone adds 0.04 and back alone subtracts
        // 0.005.
        this.velX += class_3532.method_15374(-yaw * ((float)Math.PI/180)) * forwardVelToAdd;
        this.velY += class_3532.method_15362(yaw * ((float)Math.PI/180)) * forwardVelToAdd;

        this.x += this.velX;
        this.y += this.velY;
    }

    public void render(WorldRenderContext worldRenderContext){
        class_4587 matrixStack = worldRenderContext.matrixStack();

        if(matrixStack == null) {
            return;
        }

        // This push pairs with the last pop; the inner push before the second item pairs with the
        // first pop.
        matrixStack.method_22903();

        matrixStack.method_46416(x, 0, y);

        // Rotating by -yaw, moving -0.5 on z and rotating back by yaw shifts the first item 0.5
        // along the yaw-rotated axis without leaving the stack rotated.
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
        matrixStack.method_22904(0,0,-0.5);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));

        BodkinBoatsClient.renderItem(
                worldRenderContext,
                new class_2338(0, -1, 0),
                new class_1799(class_1802.field_8043),
                5,
                -yaw
        );

        matrixStack.method_22903();
        // Same rotate-move-rotate pattern, moving 1 further from the first item's spot, so the
        // second item sits at +0.5 where the first sits at -0.5 along that axis.
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
        matrixStack.method_46416(0, 0, 1);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));

        BodkinBoatsClient.renderItem(
                worldRenderContext,
                new class_2338(0, -1, 0),
                new class_1799(class_1802.field_8733),
                4.9F,
                -yaw
        );

        matrixStack.method_22909();

        matrixStack.method_22909();
    }
}
