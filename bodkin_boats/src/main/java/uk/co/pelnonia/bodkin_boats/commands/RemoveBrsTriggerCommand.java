/*
 * Adds a command that loads the mod's persistent state from the server, removes every BRS trigger
 * whose cube contains the caller's position, and, only if something went, calls method_80 on the
 * state and has BodkinBoats broadcast the triggers. BodkinBoats.checkIfCreativePlayer can end it
 * first with no change.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

/**
 * Chat command "remove_brs_trigger" that deletes the BRS triggers the caller stands in.
 */
public class RemoveBrsTriggerCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("remove_brs_trigger")
                    .executes((context) -> {
                        // A true result ends the command here with no state change and no message
                        // from this handler.
                        if(BodkinBoats.checkIfCreativePlayer(context))
                        {
                            return 0;
                        }

                        // The state is looked up by the mod id, so every run of this command works
                        // on the same trigger list.
                        StateSaverAndLoader serverState = context.getSource().method_9211()
                                .method_30002().method_17983()
                                .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // The position is the player's own, not the block they stand on, so
                        // fractional coordinates count against the cube edges.
                        class_243 pos = Objects.requireNonNull(context.getSource().method_44023()).method_19538();

                        // The cube test BrsHandler uses out of fluid, where the top edge counts one
                        // block lower, so standing where add_brs_trigger was run finds that
                        // trigger. Every trigger containing the player is removed.
                        boolean removed = serverState.brsTriggers.removeIf((trigger) ->
                                pos.field_1352 >= trigger.getCenterX() - trigger.scale / 2
                                        && pos.field_1352 <= trigger.getCenterX() + trigger.scale / 2
                                        && pos.field_1351 >= trigger.getCenterY() - trigger.scale / 2
                                        && pos.field_1351 - 1 <= trigger.getCenterY() + trigger.scale / 2
                                        && pos.field_1350 >= trigger.getCenterZ() - trigger.scale / 2
                                        && pos.field_1350 <= trigger.getCenterZ() + trigger.scale / 2
                        );

                        // For a trigger centred at 10, 64, 10 with scale 4, x and z match from 8
                        // to 12 and y from 62 to 67, because the top edge is tested against y
                        // minus 1.
                        if(removed) {
                            context.getSource().method_9226(() -> class_2561.method_43470("Removed brsTrigger"), false);
                            // Only a removal touches the state and sends a broadcast; with nothing
                            // removed, clients are not contacted.
                            serverState.method_80();
                            // The broadcast follows removeIf, so clients receive the list without
                            // the removed triggers.
                            BodkinBoats.broadcastBrsTriggers(context.getSource().method_9211());
                        }
                        else {
                            context.getSource().method_9226(() -> class_2561.method_43470("No brsTrigger here to remove"), false);
                        }

                        // Both outcomes return 0; only the chat message differs.
                        return 0;
                    }));
        });
    }
}
