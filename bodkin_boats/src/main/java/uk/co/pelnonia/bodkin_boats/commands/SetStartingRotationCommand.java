/*
 * Registers set_starting_rotation, which takes an integer rotation and a corner_of_block flag. It
 * normalises the rotation with two wrapping loops and saves both values into StateSaverAndLoader.
 * It then calls BodkinBoats.broadcastStartingGridPositions. The flag is stored exactly as given.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetStartingRotationCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_starting_rotation")
                    .then(class_2170.method_9244("rotation", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("corner_of_block", BoolArgumentType.bool())
                                    .executes(context -> {
                                        if(BodkinBoats.checkIfCreativePlayer(context)){
                                            return 0;
                                        }

                                        int rotation = IntegerArgumentType.getInteger(context, "rotation");

                                        boolean cornerOfBlock = BoolArgumentType.getBool(context, "corner_of_block");

                                        // Brings the rotation into the range (-360, 0]
                                        while(rotation <= 0){
                                            rotation += 360;
                                        }
                                        // Worked values: 90 skips the first loop and becomes -270;
                                        // 0 becomes 360 and then 0; -450 becomes 270 and then -90;
                                        // 720 drops to 0. After the first loop the value is always
                                        // positive, so the second loop always runs at least once.
                                        while(rotation > 0){
                                            rotation -= 360;
                                        }

                                        StateSaverAndLoader state = context.getSource().method_9211()
                                                .method_30002().method_17983()
                                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                        state.startingGridDirection = rotation;
                                        state.startingGridCornerOfBlock = cornerOfBlock;

                                        state.method_80();

                                        // rotation is reassigned in the loops above, so the lambda
                                        // needs this effectively final copy to compile.
                                        int finalRotation = rotation;
                                        context.getSource().method_9226(() -> class_2561.method_43470("Set starting rotation to: " + finalRotation), false);

                                        // Called only after both fields are assigned and method_80
                                        // has run.
                                        BodkinBoats.broadcastStartingGridPositions(context.getSource().method_9211());

                                        return 0;
                                    })
                            )
                    )
            );
        });
    }
}
