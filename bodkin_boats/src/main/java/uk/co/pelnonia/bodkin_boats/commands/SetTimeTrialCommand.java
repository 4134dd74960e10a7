/*
 * Registers set_time_trial, which stores a boolean time_trial flag in the saved
 * StateSaverAndLoader. When BodkinBoats.RACE_STATE is -1, it also calls
 * BodkinBoats.setRaceCountdown with 7.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetTimeTrialCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("set_time_trial")
                    .then(class_2170.method_9244("time_trial", BoolArgumentType.bool())
                            .executes(context -> {
                                if(BodkinBoats.checkIfCreativePlayer(context)){
                                    return 0;
                                }

                                boolean timeTrial = BoolArgumentType.getBool(context, "time_trial");
                                StateSaverAndLoader state = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                state.timeTrial = timeTrial;

                                state.method_80();

                                // The countdown call happens only when RACE_STATE equals -1; in
                                // any other state only the stored flag changes. The value of
                                // timeTrial is not checked here, so setting the flag to false also
                                // triggers the call.
                                if(BodkinBoats.RACE_STATE == -1) {
                                    BodkinBoats.setRaceCountdown(context.getSource().method_9211(), 7);
                                }

                                context.getSource().method_9226(() -> class_2561.method_43470("Set time trial to: " + timeTrial), false);

                                return 0;
                            })
                    )
            );
        });
    }
}
