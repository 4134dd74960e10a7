/*
 * Registers set_media_room_screen, which takes a position, a scale and a rotation and writes them
 * into the StateSaverAndLoader fetched with BodkinBoats.MOD_ID. It then echoes the three stored
 * values back and calls BodkinBoats.broadcastMediaRoom. Brigadier bounds the floats before the
 * handler runs (scale to 0.1..50 and rot to 0..360), so out-of-range input is rejected by the
 * parser and never reaches the state.
 */
package uk.co.pelnonia.bodkin_boats.track;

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
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("set_media_room_screen")
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                .then(class_2170.method_9244("scale", FloatArgumentType.floatArg(0.1f, 50f))
                .then(class_2170.method_9244("rot", FloatArgumentType.floatArg(0f, 360f)).executes(context -> {
                    // When checkIfCreativePlayer returns true, the command ends with 0 and leaves
                    // the state untouched.
                    if(BodkinBoats.checkIfCreativePlayer(context)){return 0;}

                    class_243 pos = class_2277.method_9736(context, "pos");
                    float scale = FloatArgumentType.getFloat(context, "scale");
                    float rot = FloatArgumentType.getFloat(context, "rot");

                    StateSaverAndLoader state = context.getSource().method_9211().method_30002().method_17983().method_17924(
                            StateSaverAndLoader.getPersistentStateType(),
                            BodkinBoats.MOD_ID
                    );

                    // The position's double components are narrowed to float, so the feedback
                    // below prints the float values, which can differ slightly from the typed
                    // numbers.
                    state.mediaRoomScreenPos = new Vector3f((float)pos.field_1352, (float)pos.field_1351, (float)pos.field_1350);
                    state.mediaRoomScreenScale = scale;
                    state.mediaRoomScreenRot = rot;

                    state.method_80();

                    context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen pos to " + state.mediaRoomScreenPos.x() + ", " +  state.mediaRoomScreenPos.y() + ", " + state.mediaRoomScreenPos.z()), false);
                    context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen scale to " + state.mediaRoomScreenScale), false);
                    context.getSource().method_9226(() -> class_2561.method_43470("Set media room screen rot to " + state.mediaRoomScreenRot), false);

                    // Broadcast comes after the fields are assigned and method_80 is called, so it
                    // runs with the new values in place.
                    BodkinBoats.broadcastMediaRoom(context.getSource().method_9211());

                    return 0;
                }))))));
    }
}
