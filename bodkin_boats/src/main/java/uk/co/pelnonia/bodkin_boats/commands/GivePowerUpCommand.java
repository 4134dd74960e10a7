/*
 * Adds a command taking one power-up type that, after a level 2 check and a player check, sends a
 * GivePowerUpPayload to the caller's own client only. The type comes from PowerUpArgumentType and
 * travels as its toString text.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.commands.argumentTypes.PowerUpArgumentType;
import uk.co.pelnonia.bodkin_boats.network.GivePowerUpPayload;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

/**
 * Registers /give_power_up <type>, which gives the calling player's client that power-up.
 */
public class GivePowerUpCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // There is no requires clause, so every source can see and run the command, and
            // refusals come from the handler as chat messages.
            var command = class_2170.method_9247("give_power_up")
                .then(class_2170.method_9244("type", PowerUpArgumentType.instance)
                        .executes(context -> {
                            // As in spawn_power_up, the level 2 check is inside the handler.
                            if(!context.getSource().method_9259(2)){
                                context.getSource().method_9226(() -> class_2561.method_43470("Must be op to do this"), false);
                                // A refusal returns 0, the same value as a successful send, so the
                                // result alone does not tell them apart.
                                return 0;
                            }

                            // Only a player's client can receive the payload.
                            if(!context.getSource().method_43737()){
                                context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                                return 0;
                            }

                            // Reads the value that PowerUpArgumentType produced for the argument
                            // named type.
                            PowerUpType powerUp = PowerUpArgumentType.getPowerUpType(context, "type");

                            // Sent as the display text, which PowerUpType.fromString parses back.
                            ServerPlayNetworking.send(
                                    Objects.requireNonNull(context.getSource().method_44023()),
                                    new GivePowerUpPayload(powerUp.toString())
                            );
                            // Nothing else is sent; only the calling player receives the power-up.
                            return 0;
                        }));
            dispatcher.register(command);
        });
    }
}
