/*
 * Client-only mixin interface on class_591; it declares no members and so adds nothing to that
 * class.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;

@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
public interface PlayerEntityModelAccess {
}
