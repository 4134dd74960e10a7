/*
 * Registers set_music_set. After the checkIfCreativePlayer gate and a lower-bound check, it stores
 * one integer as musicSet in the saved StateSaverAndLoader and confirms the value to the sender.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetMusicSetCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_music_set")
                    .then(class_2170.method_9244("music_set", IntegerArgumentType.integer())
                            .executes(context -> {
                                if(BodkinBoats.checkIfCreativePlayer(context)){
                                    return 0;
                                }

                                int musicSet = IntegerArgumentType.getInteger(context, "music_set");

                                // Zero and negative values are rejected, so 1 is the smallest
                                // accepted value. No upper bound is checked, so 1000 is stored as
                                // given.
                                if(musicSet <= 0){
                                    context.getSource().method_9226(() -> class_2561.method_43470("Music set must be >= 1"), false);
                                    return 0;
                                }

                                StateSaverAndLoader state = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                // Unlike the media room and starting rotation handlers, this
                                // handler makes no BodkinBoats broadcast call after the change.
                                state.musicSet = musicSet;

                                state.method_80();

                                context.getSource().method_9226(() -> class_2561.method_43470("Set music set to: " + musicSet), false);

                                return 0;
                            })
                    )
            );
        });
    }
}
