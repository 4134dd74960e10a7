/*
 * Registers the broadcast_race_results command, which takes season and race strings and sends a
 * ViewRaceResultsPayload carrying them to each player in the server's player list. The command
 * must be run by a player with permission level 2. It changes no saved state and only sends
 * network packets.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import uk.co.pelnonia.bodkin_boats.network.ViewRaceResultsPayload;

public class BroadcastRaceResultsCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("broadcast_race_results")
                .then(net.minecraft.class_2170.method_9244(
                    "season",
                    StringArgumentType.string())

                .then(net.minecraft.class_2170.method_9244(
                    "race",
                    StringArgumentType.string())

                .executes(
                    context -> {
                        // A non-player source, such as the console, is refused here even when it
                        // would pass the operator check below.
                        if (!context.getSource().method_43737()) {
                            context.getSource().method_9226(
                                () -> net.minecraft.class_2561.method_43470("Must be a player to use this command"),
                                false
                            );
                            return 0;
                        }

                        // Permission level 2 is required, and this check comes only after the
                        // player check.
                        if(!context.getSource().method_9259(2)) { // Operator
                            context.getSource().method_9226(
                                () -> net.minecraft.class_2561.method_43470("Must be op to do this"),
                                false
                            );
                            return 0;
                        }

                        // StringArgumentType.string() accepts one unquoted word or a quoted
                        // phrase, so a season name containing spaces has to be quoted.
                        String season = StringArgumentType.getString(context, "season");
                        String race = StringArgumentType.getString(context, "race");


                        // One payload is sent to each player in the method_14571 list at the
                        // moment the command runs. Players who join later receive nothing.
                        for (net.minecraft.class_3222 serverPlayerEntity : context.getSource().method_9211().method_3760().method_14571()) {

                            ServerPlayNetworking.send(
                                serverPlayerEntity,
                                new ViewRaceResultsPayload(season, race)
                            );
                        }

                        return 0;
                    }))))
        );
    }
}
