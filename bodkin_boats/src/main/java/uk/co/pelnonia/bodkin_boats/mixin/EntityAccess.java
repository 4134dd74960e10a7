/*
 * Exposes any entity's private dataTracker field for reading; casting an entity to this interface
 * gives the getter.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_2945;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface EntityAccess {
    @Accessor("dataTracker")
    class_2945 getDataTracker();
}
