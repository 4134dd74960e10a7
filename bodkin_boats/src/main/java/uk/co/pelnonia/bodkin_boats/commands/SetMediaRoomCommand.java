/*
 * Registers set_media_room. It records the caller's current method_24515 value as mediaRoom in the
 * world's saved StateSaverAndLoader, reports the three coordinates back, and then calls
 * BodkinBoats.broadcastMediaRoom.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetMediaRoomCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_media_room")
                    .executes(context -> {
                        // A true result from checkIfCreativePlayer ends the command with 0 before
                        // any state is read or changed.
                        if(BodkinBoats.checkIfCreativePlayer(context)){
                            return 0;
                        }

                        StateSaverAndLoader state = context.getSource().method_9211()
                                .method_30002().method_17983()
                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // Objects.requireNonNull throws NullPointerException when the source has
                        // no player, such as a console, so null is never stored.
                        state.mediaRoom = Objects.requireNonNull(context.getSource().method_44023()).method_24515();

                        state.method_80();

                        context.getSource().method_9226(() -> class_2561.method_43470("Set media room to " + state.mediaRoom.method_10263() + ", " + state.mediaRoom.method_10264() + ", " + state.mediaRoom.method_10260()), false);
                        // Called only after mediaRoom is assigned and method_80 has run on the
                        // state.
                        BodkinBoats.broadcastMediaRoom(context.getSource().method_9211());

                        return 0;
                    })
            );
        });
    }
}
