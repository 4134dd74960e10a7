/*
 * Registers a command named track through Fabric's registration callback. Each run looks up the
 * mod's saved state by its persistent state type and BodkinBoats.MOD_ID, then sends the track name
 * and any message back to the command source.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class TrackCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("track")
                        .executes(context -> {
                            // The state is fetched on every execution rather than cached, so the
                            // reply reflects the current trackName and trackMessage.
                            StateSaverAndLoader serverState = context.getSource().method_9211()
                                    .method_30002().method_17983()
                                    .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                            // An empty name is reported as unnamed instead of printing a blank
                            // label.
                            if(Objects.equals(serverState.trackName, "")){
                                context.getSource().method_9226(() -> class_2561.method_43470("Unnamed track"), false);

                            }
                            else{
                                // Two formatting calls are chained, so the name line carries both
                                // styles.
                                context.getSource().method_9226(() -> class_2561.method_43470("Track name: " + serverState.trackName).method_27692(class_124.field_1067).method_27692(class_124.field_1075), false);
                            }
                            // The message line is sent only when it is non-empty, whether or not a
                            // name was set.
                            if(!Objects.equals(serverState.trackMessage, "")){
                                context.getSource().method_9226(() -> class_2561.method_43470(serverState.trackMessage).method_27692(class_124.field_1075), false);
                            }

                            // Returns 0 whichever branches ran, so the reply is carried only by
                            // the feedback messages.
                            return 0;
                        })
        ));
    }
}
