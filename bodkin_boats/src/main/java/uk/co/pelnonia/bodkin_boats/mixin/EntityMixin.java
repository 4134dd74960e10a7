package uk.co.pelnonia.bodkin_boats.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

@Mixin(class_1297.class)
public class EntityMixin {
    /**
     * The velocity set after a sideways collision in move goes to BodkinBoats, with the move's two "hit" flags
     * (x, then z).
     */
    @Redirect(method = "move(Lnet/minecraft/entity/MovementType;Lnet/minecraft/util/math/Vec3d;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;setVelocity(DDD)V"))
    private void redirectHorizontalCollision(class_1297 instance, double x, double y, double z, @Local(ordinal = 0) boolean hit_x, @Local(ordinal = 1) boolean hit_z) {
        BodkinBoats.redirectHorizontalCollision(instance, x, y, z, hit_x, hit_z);
    }
}
