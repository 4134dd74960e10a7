/*
 * Registers the operator-only /spin_out command, which sends a SpinOutPayload carrying 0 to the
 * player who ran it, leaving the handling to that player's client-side receiver. The requires
 * predicate means a source that fails method_9259(2) cannot run it at all.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class SpinOutCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("spin_out")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // A payload can only be sent to a player, so any other source gets a
                        // message and 0.
                        if(!context.getSource().method_43737()){
                            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                            return 0;
                        }

                        // The payload goes only to the caller, never to other players.
                        ServerPlayNetworking.send(Objects.requireNonNull(context.getSource().method_44023()), new SpinOutPayload(0));

                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
