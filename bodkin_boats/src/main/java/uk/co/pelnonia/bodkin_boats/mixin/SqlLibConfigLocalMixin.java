/*
 * Replaces SQLib's local config validation: the config is valid only when directory is non-null,
 * non-empty and names a path that exists. The original validate body never runs.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import java.io.File;

import me.mrnavastar.sqlib.impl.config.Config;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Config.Local.class)
public class SqlLibConfigLocalMixin {

    @Inject(at = @At(value = "HEAD"), method = "validate()Z", cancellable = true, remap = false)
    private void validate(CallbackInfoReturnable<Boolean> cir) {
        Config.Local thisObj = (Config.Local) (Object) this;
        // The null check must come first or isEmpty would throw; File.exists is also true for a
        // plain file, not only a directory.
        cir.setReturnValue(thisObj.directory != null && !thisObj.directory.isEmpty() && new File(thisObj.directory).exists());
    }

}
