/*
 * Registers an add_starting_grid_position command with no arguments. It appends the block position
 * from the source's method_44023() result to the shared starting grid list unless an equal
 * position is already there. It then calls method_80() and broadcasts the grid, returning 0 on
 * every path.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class AddStartingGridPositionCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext, commandRegistrationEnvironment) ->
        {
            dispatcher.register(class_2170.method_9247("add_starting_grid_position")
                    .executes(context -> {
                        // A true result from checkIfCreativePlayer stops the command before the
                        // state is read or changed.
                        if (BodkinBoats.checkIfCreativePlayer(context)) {
                            return 0;
                        }

                        StateSaverAndLoader state =
                                context.getSource().method_9211().method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // requireNonNull throws a NullPointerException when method_44023() yields
                        // null, so nothing is stored in that case.
                        class_2338 pos = Objects.requireNonNull(context.getSource().method_44023()).method_24515();

                        // Duplicates are found by a linear equals scan. List order is insertion
                        // order, so the grid order follows the order of the commands.
                        if (state.startingGrid.stream().anyMatch(x -> x.equals(pos))) {
                            context.getSource().method_9226(
                                    () -> class_2561.method_43470("Already a position here"),
                                    false);
                            return 0;
                        }

                        state.startingGrid.add(pos);
                        state.method_80();

                        context.getSource().method_9226(
                                () -> class_2561.method_43470("Added position at "
                                        + pos.method_10263() + ", "
                                        + pos.method_10264() + ", "
                                        + pos.method_10260()),
                                false);

                        // Reached only after a successful add.
                        BodkinBoats.broadcastStartingGridPositions(context.getSource().method_9211());

                        return 0;
                    }));
        });
    }
}
