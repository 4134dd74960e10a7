/*
 * Registers set_track_name. After the checkIfCreativePlayer gate, it stores one string argument as
 * trackName in the saved StateSaverAndLoader and echoes it back to the sender.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetTrackNameCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_track_name")
                    .then(class_2170.method_9244("name", StringArgumentType.string())
                            .executes(context -> {
                                if(BodkinBoats.checkIfCreativePlayer(context)){
                                    return 0;
                                }

                                String trackName = StringArgumentType.getString(context, "name");
                                StateSaverAndLoader state = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                // The name is written and method_80 is called, but no BodkinBoats
                                // broadcast call follows.
                                state.trackName = trackName;

                                state.method_80();

                                context.getSource().method_9226(() -> class_2561.method_43470("Set track name to: " + trackName), false);

                                return 0;
                            })
                    )
            );
        });
    }
}
