/*
 * Registers an add_power_up_spawn command with no arguments. It records the block position from
 * the source's method_44023() result as a power-up spawn point in the shared StateSaverAndLoader
 * and refuses exact duplicates. It then calls method_80() and broadcasts the spawn list, returning
 * 0 on every path.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class AddPowerUpSpawnCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext, commandRegistrationEnvironment) ->
        {
            dispatcher.register(class_2170.method_9247("add_power_up_spawn")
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

                        // Positions are compared with equals on the whole position, so a spawn one
                        // block away counts as a new entry.
                        if (state.powerUpCollectableSpawnPoints.stream().anyMatch(x -> x.equals(pos))) {
                            context.getSource().method_9226(
                                    () -> class_2561.method_43470("Already a power up spawn here"),
                                    false);
                            return 0;
                        }

                        state.powerUpCollectableSpawnPoints.add(pos);
                        state.method_80();

                        context.getSource().method_9226(
                                () -> class_2561.method_43470("Added power up spawn at "
                                        + pos.method_10263() + ", "
                                        + pos.method_10264() + ", "
                                        + pos.method_10260()),
                                false);

                        // Reached only after a successful add.
                        BodkinBoats.broadcastPowerUpCollectableSpawns(context.getSource().method_9211());

                        return 0;
                    }));
        });
    }
}
