/*
 * Registers set_track_message. After the checkIfCreativePlayer gate, it stores one string argument
 * as trackMessage in the saved StateSaverAndLoader and echoes it back to the sender.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetTrackMessageCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_track_message")
                    .then(class_2170.method_9244("message", StringArgumentType.string())
                            .executes(context -> {
                                if(BodkinBoats.checkIfCreativePlayer(context)){
                                    return 0;
                                }

                                String trackMessage = StringArgumentType.getString(context, "message");
                                StateSaverAndLoader state = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                // No length or emptiness check is applied, so a quoted empty
                                // string is stored as it is.
                                state.trackMessage = trackMessage;

                                state.method_80();

                                context.getSource().method_9226(() -> class_2561.method_43470("Set track message to: " + trackMessage), false);

                                return 0;
                            })
                    )
            );
        });
    }
}
