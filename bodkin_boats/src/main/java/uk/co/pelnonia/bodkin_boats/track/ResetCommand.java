/*
 * Registers the /reset command. It passes the source's player and the value of method_9211 to
 * BodkinBoats.resetPlayer. Non-player sources are refused. During a race the command is refused
 * unless the source passes method_9259(2). Every branch returns 0.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class ResetCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                class_2170.method_9247("reset").executes(context -> {
                    if (!context.getSource().method_43737()) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                        return 0;
                    }

                    // Resetting is open to everyone only when RACE_STATE is -1 or 7. In any other
                    // state, only a source for which method_9259(2) is true gets through.
                    if (BodkinBoats.RACE_STATE != -1 && BodkinBoats.RACE_STATE != 7 && !context.getSource().method_9259(2)) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /reset mid race"), false);
                        return 0;
                    }

                    class_3222 player = context.getSource().method_44023();

                    // Backs up the earlier player check, because resetPlayer needs a non-null
                    // class_3222.
                    if (player == null) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /reset when not a player"), false);
                        return 0;
                    }

                    BodkinBoats.resetPlayer(player, context.getSource().method_9211());

                    return 0;
                })
            );
        });
    }
}
