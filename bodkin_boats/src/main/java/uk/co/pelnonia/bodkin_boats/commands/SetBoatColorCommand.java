/*
 * Registers four chat command aliases that share one handler, run, and each take three integer
 * arguments: red, green and blue. run accepts only a player source and checks each channel against
 * 0 to 256. It then stores the scaled colour in BbDatabase for the caller and sends a
 * BoatColorPayload with the same three floats to each player in the server's
 * method_3760().method_14571() list. The saved value and the values sent to clients come from the
 * same division, so they always match. Every path returns 0.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;
import uk.co.pelnonia.bodkin_boats.track.BbDatabase;

public class SetBoatColorCommand {

    /**
     * Each alias gets its own CommandRegistrationCallback listener, and the four argument trees
     * are identical. Renaming or retyping an argument therefore means editing all four trees and
     * the getInteger calls in run.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_boat_color")
                    .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("blue", IntegerArgumentType.integer())
                                            .executes(SetBoatColorCommand::run)
                                    )
                            )
                    )
            );
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_boat_colour")
                    .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("blue", IntegerArgumentType.integer())
                                            .executes(SetBoatColorCommand::run)
                                    )
                            )
                    )
            );
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_car_color")
                    .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("blue", IntegerArgumentType.integer())
                                            .executes(SetBoatColorCommand::run)
                                    )
                            )
                    )
            );
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_car_colour")
                    .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("blue", IntegerArgumentType.integer())
                                            .executes(SetBoatColorCommand::run)
                                    )
                            )
                    )
            );
        });
    }

    /**
     * Returns 0 on the rejection paths and on success alike, so the outcome shows only in the
     * message text, never in the return value.
     */
    public static int run(CommandContext<class_2168> context)  {
        // Non-player sources are turned away first, because everything below needs a player for
        // the database key and for the payload.
        if(!context.getSource().method_43737()){
            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
            return 0;
        }

        class_3222 player = context.getSource().method_44023();
        // The assert only fires when assertions are enabled. Without them, a null here would
        // surface as a NullPointerException at the database call.
        assert player != null;

        int red = IntegerArgumentType.getInteger(context, "red");
        int green = IntegerArgumentType.getInteger(context, "green");
        int blue = IntegerArgumentType.getInteger(context, "blue");

        // The bound is inclusive at both ends: 0 and 256 pass, while -1 or 257 is rejected. All
        // three channels are checked before any write, so one bad channel leaves the stored colour
        // untouched.
        if(red > 256 || red < 0){
            context.getSource().method_9226(() -> class_2561.method_43470("Red must be between 0 and 256"), false);
            return 0;
        }

        if(green > 256 || green < 0){
            context.getSource().method_9226(() -> class_2561.method_43470("Green must be between 0 and 256"), false);
            return 0;
        }

        if(blue > 256 || blue < 0){
            context.getSource().method_9226(() -> class_2561.method_43470("Blue must be between 0 and 256"), false);
            return 0;
        }

        // Each channel is divided by 256f: 0 maps to 0.0, 128 to 0.5, 255 to about 0.996 and 256
        // to exactly 1.0.
        BbDatabase.setColor(
                player.method_5667(),
                red / 256f, green / 256f, blue / 256f
        );

        // The payload goes to each listed player, including the caller.
        for(class_3222 serverPlayerEntity : context.getSource().method_9211().method_3760().method_14571()){
            ServerPlayNetworking.send(
                serverPlayerEntity,
                new BoatColorPayload(
                    player.method_5845(),
                    red / 256f, green / 256f, blue / 256f
                )
            );
        }

        context.getSource().method_9226(() -> class_2561.method_43470("Color set"), false);

        return 0;
    }
}
