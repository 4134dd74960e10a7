/*
 * Registers the set_media_room command, which stores the caller's current position as the media
 * room in the saved mod state. On execution it checks BodkinBoats.checkIfCreativePlayer first,
 * then loads the StateSaverAndLoader keyed by BodkinBoats.MOD_ID. It overwrites mediaRoom, calls
 * method_80, echoes the coordinates and finally calls BodkinBoats.broadcastMediaRoom.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetMediaRoomCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("set_media_room")
                    .executes((context) -> {
                        // A true result ends the command with 0 and leaves the saved state
                        // untouched.
                        if(BodkinBoats.checkIfCreativePlayer(context))
                        {
                            return 0;
                        }

                        StateSaverAndLoader serverState = context.getSource().method_9211()
                                .method_30002().method_17983()
                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // requireNonNull turns a null from method_44023 into a
                        // NullPointerException, so such a source aborts the command before
                        // anything is changed or saved.
                        serverState.mediaRoom = Objects.requireNonNull(context.getSource().method_44023()).method_24515();
                        serverState.method_80();

                        context.getSource().method_9226(() -> class_2561.method_43470("Set media room to "+serverState.mediaRoom.method_10263()+", "+serverState.mediaRoom.method_10264()+", "+serverState.mediaRoom.method_10260()), false);

                        BodkinBoats.broadcastMediaRoom(context.getSource().method_9211());

                        return 0;
                    }));
        });
    }
}
