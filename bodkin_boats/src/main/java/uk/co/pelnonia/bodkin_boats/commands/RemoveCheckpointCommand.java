/*
 * Registers remove_checkpoint, which deletes checkpoints with a given index from the saved
 * StateSaverAndLoader and reports the outcome to the caller. After the
 * BodkinBoats.checkIfCreativePlayer gate, it filters serverState.checkpoints and calls method_80
 * only when something was removed. It then calls BodkinBoats.broadcastCheckpoints whether or not
 * anything changed.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class RemoveCheckpointCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("remove_checkpoint")
                    .then(class_2170.method_9244("index", IntegerArgumentType.integer())
                            .executes((context) -> {
                                if(BodkinBoats.checkIfCreativePlayer(context))
                                {
                                    return 0;
                                }

                                StateSaverAndLoader serverState = context.getSource().method_9211()
                                        .method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);
                                int index = IntegerArgumentType.getInteger(context, "index");

                                // removeIf drops every checkpoint with a matching index, so
                                // duplicates sharing that index all go at once. An index no
                                // checkpoint has, including a negative one, removes nothing.
                                boolean removed = serverState.checkpoints.removeIf((checkpoint) -> checkpoint.index == index);

                                // The state is marked only on removal, so a miss leaves it exactly
                                // as it was.
                                if(removed) {
                                    serverState.method_80();
                                    context.getSource().method_9226(() -> class_2561.method_43470("Removed checkpoint " + index), false);
                                }
                                else {
                                    context.getSource().method_9226(() -> class_2561.method_43470("Could not find checkpoint " + index), false);
                                }

                                // This runs on both branches, so a failed removal still triggers a
                                // broadcast of the unchanged list.
                                BodkinBoats.broadcastCheckpoints(context.getSource().method_9211());

                                return 0;
                            })));
        });
    }
}
