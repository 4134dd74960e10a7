/*
 * Registers /spectator, which any player may run, to call method_29239 on the caller, switch their
 * game mode to class_1934.field_9219 and point them to /reset to get back. Three guards run in
 * order: the source must be a player, the RACE_STATE and vehicle check must pass, and the player
 * object must be non-null.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1690;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class SpectatorCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("spectator")
                    .executes(context -> {
                        // method_43737 turns away console and command-block sources before
                        // anything reads the player.
                        if(!context.getSource().method_43737()){
                            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                            return 0;
                        }

                        // Refuses only when both conditions hold: RACE_STATE is not 7 and the
                        // player's vehicle is a class_1690. When RACE_STATE is 7, or when the
                        // player is not riding a class_1690, the command goes ahead.
                        if(BodkinBoats.RACE_STATE != 7 && Objects.requireNonNull(context.getSource().method_44023()).method_5854() instanceof class_1690) {
                            context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /spectator outside of time trial mode"), false);
                            return 0;
                        }

                        class_3222 player = context.getSource().method_44023();

                        if(player == null){
                            context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /player when not a player"), false);
                            return 0;
                        }

                        // method_29239 runs before method_7336 changes the game mode, and both act
                        // on the same player fetched above.
                        player.method_29239();
                        player.method_7336(class_1934.field_9219);

                        context.getSource().method_9226(() -> class_2561.method_43470("Use /reset to return to boat"), false);

                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
