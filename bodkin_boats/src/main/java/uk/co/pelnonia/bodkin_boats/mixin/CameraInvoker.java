/*
 * Lets other code call four private camera methods: setRotation, moveBy, setPos, and clipToSpace,
 * which takes a desired camera distance and returns a float.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4184.class)
public interface CameraInvoker {
    @Invoker("setRotation")
    void invokeSetRotation(float yaw, float pitch);

    @Invoker("moveBy")
    void invokeMoveBy(float x, float y, float z);

    @Invoker("setPos")
    void invokeSetPos(double x, double y, double z);

    @Invoker("clipToSpace")
    float invokeClipToSpace(float desiredCameraDistance);
}
