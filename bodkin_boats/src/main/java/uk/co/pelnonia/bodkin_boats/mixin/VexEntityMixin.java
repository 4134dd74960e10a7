package uk.co.pelnonia.bodkin_boats.mixin;

import java.util.UUID;

import net.minecraft.class_1634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.vex.VexCustomFieldsInterface;
import uk.co.pelnonia.bodkin_boats.entities.vex.VexLogic;

@Mixin(class_1634.class)
public class VexEntityMixin implements VexCustomFieldsInterface {
    /**
     * The player who used the Vex power-up; null for any other vex.
     */
    @Unique
    private UUID bodkinBoats$playerOwner = null;

    @Override
    public UUID bodkinBoats$getPlayerOwner() {
        return this.bodkinBoats$playerOwner;
    }

    @Override
    public void bodkinBoats$setPlayerOwner(UUID playerOwner) {
        this.bodkinBoats$playerOwner = playerOwner;
    }

    /**
     * Runs before the original tick on every call; the injection cannot cancel, so the original
     * always follows.
     */
    @Inject(at = @At("HEAD"), method = "tick()V")
    private void tick(CallbackInfo ci) {
        class_1634 thisObject = (class_1634) (Object) this;

        VexLogic.onTick(thisObject);
    }
}
