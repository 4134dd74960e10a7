/*
 * Exposes addDrawableChild of class_437 through a Mixin invoker, so other code can cast a screen
 * to this interface and add children.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenAccess {
    /**
     * T must satisfy all three bounds to match the target method's signature.
     */
    @Invoker("addDrawableChild")
    <T extends class_364 & class_4068 & class_6379> T invokeAddDrawableChild(T drawableChild);
}
