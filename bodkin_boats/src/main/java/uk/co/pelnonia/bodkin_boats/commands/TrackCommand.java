/*
 * Registers /track, open to every source, which reads the mod's StateSaverAndLoader and prints the
 * stored track name and, if one is set, the track message. The state is looked up with
 * StateSaverAndLoader.getPersistentStateType() under BodkinBoats.MOD_ID, so it reads the same
 * saved data that other code stores under that key.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class TrackCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("track")
                    .executes(context -> {
                        // The cast relies on the lookup returning a StateSaverAndLoader for the
                        // type it was given.
                        StateSaverAndLoader state = (StateSaverAndLoader) context.getSource().method_9211()
                                .method_30002().method_17983()
                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);
                        // An empty trackName prints "Unnamed track"; any other value is shown
                        // after "Track name: " with two class_124 formats applied.
                        if(Objects.equals(state.trackName, "")) {
                            context.getSource().method_9226(() -> class_2561.method_43470("Unnamed track"), false);
                        } else {
                            context.getSource().method_9226(() -> class_2561.method_43470("Track name: " + state.trackName)
                                    .method_27692(class_124.field_1067)
                                    .method_27692(class_124.field_1075)
                                    , false);
                        }

                        // The message line is skipped when trackMessage is empty, so a track with
                        // only a name prints a single line.
                        if(!Objects.equals(state.trackMessage, "")) {
                            context.getSource().method_9226(() -> class_2561.method_43470(state.trackMessage)
                                    .method_27692(class_124.field_1075)
                                    , false);
                        }
                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
