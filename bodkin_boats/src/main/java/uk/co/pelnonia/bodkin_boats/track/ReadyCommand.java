/*
 * Registers the /ready command. It answers non-player sources and times when
 * BodkinBoats.DOING_READY_CHECK is false with a message only. Otherwise it gives the player the
 * BodkinBoats.READY_EFFECT effect. Every branch returns 0.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1293;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class ReadyCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                class_2170.method_9247("ready").executes(context -> {
                    // This check comes before the method_44023 call below, which lets
                    // requireNonNull expect a player there.
                    if (!context.getSource().method_43737()) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                        return 0;
                    }

                    if (!BodkinBoats.DOING_READY_CHECK) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Not doing a ready check currently"), false);
                        return 0;
                    }

                    Objects.requireNonNull(context.getSource().method_44023()).method_6092(
                        new class_1293(
                            BodkinBoats.READY_EFFECT,
                            20 * 60 * 60
                        )
                    );

                    context.getSource().method_9226(() -> class_2561.method_43470("You are now marked as ready to race!"), false);

                    return 0;
                })
            );
        });
    }
}
