/*
 * Registers set_starting_rotation with one integer argument. It folds the value into the range
 * -359..0 and saves it as startingGridDirection in the mod's StateSaverAndLoader, then echoes the
 * stored value. If BodkinBoats.checkIfCreativePlayer returns true, the command stops before any
 * change.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetStartingRotationCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("set_starting_rotation")
                    .then(class_2170.method_9244("rotation", IntegerArgumentType.integer())
                            .executes((context) -> {
                                if(BodkinBoats.checkIfCreativePlayer(context))
                                {
                                    return 0;
                                }

                                int rotation = IntegerArgumentType.getInteger(context, "rotation");

                                // The two loops bring any input into -359..0: first add 360 until
                                // the value is positive, then subtract 360 until it is not.
                                // Traces: 90 becomes -270; 0 goes to 360 and back to 0; -90 goes
                                // to 270 and then to -90; 720 goes to 360 and then to 0.
                                while(rotation <= 0){
                                    rotation += 360;
                                }
                                while(rotation > 0){
                                    rotation -= 360;
                                }

                                StateSaverAndLoader serverState = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                serverState.startingGridDirection = rotation;
                                serverState.method_80();
                                // A copy is needed because the lambda below may only capture an
                                // effectively final variable, and rotation is reassigned in the
                                // loops.
                                int finalRotation = rotation;
                                context.getSource().method_9226(() -> class_2561.method_43470("Set starting rotation to: "+ finalRotation), false);

                                return 0;
                            })));
        });
    }
}
