/*
 * Registers set_media_room_screen, which takes a position, a scale and a rotation, in that order.
 * It writes them into the saved StateSaverAndLoader as the media room screen placement and then
 * echoes the three stored values back to the sender. It finishes by calling
 * BodkinBoats.broadcastMediaRoom, the same call set_media_room makes, so both commands end on one
 * shared outgoing step.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2277;
import net.minecraft.class_243;
import net.minecraft.class_2561;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetMediaRoomScreenCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_media_room_screen")
                    .then(
                        class_2170.method_9244("pos", class_2277.method_9737())
                            .then(
                                class_2170.method_9244("scale", FloatArgumentType.floatArg(0.1f, 50))
                                    .then(
                                        class_2170.method_9244("rot", FloatArgumentType.floatArg(0.f, 360))
                                            .executes(context -> {
                                                // Returns before any argument is read when
                                                // checkIfCreativePlayer reports true.
                                                if(BodkinBoats.checkIfCreativePlayer(context)){
                                                    return 0;
                                                }

                                                class_243 pos = class_2277.method_9736(context, "pos");
                                                float scale = FloatArgumentType.getFloat(context, "scale");
                                                float rot = FloatArgumentType.getFloat(context, "rot");

                                                StateSaverAndLoader state = context.getSource().method_9211()
                                                        .method_30002().method_17983()
                                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                                // The double coordinates are narrowed to float for
                                                // the Vector3f, so fine fractions are lost. For
                                                // example, 1.000000001 is stored as 1.0.
                                                state.mediaRoomScreenPos = new Vector3f((float) pos.field_1352, (float)pos.field_1351, (float) pos.field_1350);
                                                state.mediaRoomScreenScale = scale;
                                                state.mediaRoomScreenRot = rot;

                                                state.method_80();

                                                // These messages print the stored fields, not the
                                                // raw arguments, so they show the narrowed position
                                                // that was actually saved.
                                                context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen pos to " + state.mediaRoomScreenPos.x() + ", " + state.mediaRoomScreenPos.y() + ", " + state.mediaRoomScreenPos.z()), false);
                                                context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen scale to " + state.mediaRoomScreenScale), false);
                                                context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen rot to " + state.mediaRoomScreenRot), false);

                                                // Called only after all three fields are assigned
                                                // and method_80 has run.
                                                BodkinBoats.broadcastMediaRoom(context.getSource().method_9211());

                                                return 0;
                                            })
                                    )
                            )
                    )
            );
      });
   }
}
