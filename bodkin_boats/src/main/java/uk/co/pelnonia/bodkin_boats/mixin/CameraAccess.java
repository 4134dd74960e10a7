/*
 * Gives read access to the camera's private cameraY value; there is no setter here.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4184.class)
public interface CameraAccess {
    @Accessor("cameraY")
    float getCameraY();
}
