/*
 * Registers the operator-only /un_bee command, which sends an UnBeePayload carrying 0 to the
 * calling player so that player's client can act on it. It has the same shape as /spin_out: a
 * method_9259(2) requirement, a player-only guard and a single send.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.network.UnBeePayload;

public class UnBeeCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("un_bee")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // Non-player sources are turned away with a message, because the payload
                        // needs a player to be sent to.
                        if(!context.getSource().method_43737()){
                            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                            return 0;
                        }

                        // Only the caller receives the payload; no other players are targeted.
                        ServerPlayNetworking.send(Objects.requireNonNull(context.getSource().method_44023()), new UnBeePayload(0));

                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
