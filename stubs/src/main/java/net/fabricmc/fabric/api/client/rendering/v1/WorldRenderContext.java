// Stand-in for Fabric API's world render context: the values of one frame, built by the host for WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;

public record WorldRenderContext(
        class_4587 matrixStack,
        class_4184 camera,
        class_4597 consumers,
        class_638 world,
        class_9779 tickCounter
) {
}
