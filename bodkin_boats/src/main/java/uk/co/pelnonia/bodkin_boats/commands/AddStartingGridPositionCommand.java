/*
 * Registers the add_starting_grid_position command, which appends the calling player's block
 * position to StateSaverAndLoader.startingGrid. The command refuses a position already in the
 * grid. On success it calls method_80, reports the coordinates and calls
 * BodkinBoats.broadcastStartingGridPositions.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class AddStartingGridPositionCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("add_starting_grid_position")
                .executes(
                    context -> {
                        // When checkIfCreativePlayer returns true, the command exits with 0 before
                        // the state is loaded.
                        if(BodkinBoats.checkIfCreativePlayer(context)) return 0;

                        StateSaverAndLoader state = ((StateSaverAndLoader) context.getSource().method_9211().method_30002().method_17983().method_17924(
                                StateSaverAndLoader.getPersistentStateType(),
                                BodkinBoats.MOD_ID
                        ));
                        
                        // requireNonNull throws a NullPointerException if the source has no
                        // player. The block position is used unchanged.
                        net.minecraft.class_2338 pos = Objects.requireNonNull(context.getSource().method_44023()).method_24515();
                        
                        // Two grid entries are the same only if their positions are equal. For
                        // example, (10, 64, 5) again is refused, while (10, 65, 5) is added.
                        if(state.startingGrid.stream().anyMatch(x -> x.equals(pos))) {
                            context.getSource().method_9226(
                                    () -> net.minecraft.class_2561.method_43470("Already a position here"),
                                    false
                            );
                            return 0;
                        }

                        // Entries keep the order in which the command was run, so the list order
                        // follows the sequence of calls.
                        state.startingGrid.add(pos);
                        state.method_80();
                        
                        context.getSource().method_9226(
                            () -> net.minecraft.class_2561.method_43470("Added position at " +
                                    pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()),
                            false
                        );
                        BodkinBoats.broadcastStartingGridPositions(context.getSource().method_9211());
                        return 0;
                    }
                )
            )
        );
    }
}
