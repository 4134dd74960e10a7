/*
 * Lets MobPathingOverride pick the node type the land path maker returns for a position and mob:
 * at the head of getNodeType the override is asked first, and a non-null answer becomes the
 * result, skipping the game's own computation.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_14;
import net.minecraft.class_7;
import net.minecraft.class_9316;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.entities.MobPathingOverride;

@Mixin(class_14.class)
public class LandPathNodeMakerMixin {
    /**
     * A null override keeps the node type the game chose.
     */
    @Inject(at = @At("HEAD"), method = "getNodeType(Lnet/minecraft/entity/ai/pathing/PathContext;IIILnet/minecraft/entity/mob/MobEntity;)Lnet/minecraft/entity/ai/pathing/PathNodeType;", cancellable = true)
    private void getNodeType(class_9316 context, int x, int y, int z, class_1308 mob, CallbackInfoReturnable<class_7> cir) {
        // The double cast lets the mixin pass itself as the target class.
        class_14 thisObject = (class_14) (Object) this;
        class_7 nodeType = MobPathingOverride.getNodeTypeOverride(thisObject, context, x, y, z, mob);
        if (nodeType != null) {
            // On a cancellable callback, setting the return value ends the method at once with
            // this node type.
            cir.setReturnValue(nodeType);
        }
    }
}
