/*
 * Adds an operator command that takes three floats, writes them into the static networking fields
 * on BodkinBoatPayload, has BodkinBoats broadcast the new config, then echoes the stored values
 * back to the caller. The three argument nodes are nested, so the command runs only when all three
 * are given, in order.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;

/**
 * Registers /configure_bb_networking <move_div> <catch_up_vel_mul> <catch_up_rot_vel_mul> for
 * level 2 sources; the values replace the server's and are sent to every client, as on join.
 */
public class ConfigureBbNetworkingCommand {
    /**
     * Each call registers one more callback with the registration event.
     */
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Executes hangs off the innermost argument, so the command with fewer than three
            // floats has no handler; floatArg has no bounds, so zero or negative values are
            // accepted as typed.
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("configure_bb_networking")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("move_div", FloatArgumentType.floatArg())
                    .then(class_2170.method_9244("catch_up_vel_mul", FloatArgumentType.floatArg())
                    .then(class_2170.method_9244("catch_up_rot_vel_mul", FloatArgumentType.floatArg())
                    .executes(context -> {
                        // The fields are static and shared, so these writes replace the values for
                        // everything in this process that reads them.
                        BodkinBoatPayload.MOVE_DIV = FloatArgumentType.getFloat(context, "move_div");
                        BodkinBoatPayload.CATCH_UP_VEL_MUL = FloatArgumentType.getFloat(context, "catch_up_vel_mul");
                        BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL = FloatArgumentType.getFloat(context, "catch_up_rot_vel_mul");

                        // Broadcast after the assignments, so the payload carries the new values.
                        BodkinBoats.broadcastBbConfig(context.getSource().method_9211());

                        // The message reads the fields back as floats, so typing 2 0.5 0.5 echoes
                        // move div 2.0, catch up vel mul 0.5, catch up rot vel mul 0.5.
                        context.getSource().method_9226(() -> class_2561.method_43470(
                                "Set boat networking: move div " + BodkinBoatPayload.MOVE_DIV
                                        + ", catch up vel mul " + BodkinBoatPayload.CATCH_UP_VEL_MUL
                                        + ", catch up rot vel mul " + BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL
                        ), false);

                        // The result is 0 on this path as on every other path in these commands.
                        return 0;
                    }))));

            dispatcher.register(command);
        });
    }
}
