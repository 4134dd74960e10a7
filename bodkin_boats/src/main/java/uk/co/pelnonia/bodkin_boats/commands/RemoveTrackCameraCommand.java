/*
 * Registers remove_track_camera, which deletes any stored track camera sitting at the caller's
 * position shifted by method_10069(0, 1, 0). After the BodkinBoats.checkIfCreativePlayer gate it
 * filters serverState.trackCameras. Only when something was removed does it call method_80 and
 * BodkinBoats.broadcastTrackCameras; otherwise it just reports that no camera was found.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class RemoveTrackCameraCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("remove_track_camera")
                    .executes((context) -> {
                        if(BodkinBoats.checkIfCreativePlayer(context))
                        {
                            return 0;
                        }

                        StateSaverAndLoader serverState = context.getSource().method_9211()
                                .method_30002().method_17983()
                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // The target position is recomputed inside the predicate for each camera,
                        // so requireNonNull runs only when the list is not empty. With no cameras
                        // stored, a source whose method_44023 is null gets the "No camera here"
                        // reply instead of an exception. Every camera at that exact position is
                        // removed.
                        boolean removed = serverState.
                                trackCameras.
                                removeIf(
                                        (x) -> x.pos.equals(Objects.requireNonNull(context.getSource().method_44023()).method_24515().method_10069(0, 1, 0))
                                );

                        if(removed) {
                            context.getSource().method_9226(() -> class_2561.method_43470("Removed camera"), false);
                            serverState.method_80();
                            BodkinBoats.broadcastTrackCameras(context.getSource().method_9211());
                        }
                        else {
                            context.getSource().method_9226(() -> class_2561.method_43470("No camera here to remove"), false);
                        }

                        return 0;
                    }));
        });
    }
}
