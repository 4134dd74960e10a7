/*
 * Registers the add_checkpoint command, which takes an integer index and a float scale and saves a
 * Checkpoint at the player's block position into StateSaverAndLoader.checkpoints. The checkpoint
 * is built first and then validated twice: the index must be positive, and it must not already be
 * in the saved list. Only when both checks pass is the checkpoint appended, method_80 called, the
 * result reported and BodkinBoats.broadcastCheckpoints called.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;

public class AddCheckpointCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("add_checkpoint")
                .then(net.minecraft.class_2170.method_9244(
                    "index",
                    IntegerArgumentType.integer()
                )
                .then(net.minecraft.class_2170.method_9244(
                    "scale",
                    FloatArgumentType.floatArg()
                )
                .executes(
                    context -> {
                        // A true result from checkIfCreativePlayer ends the command with 0 before
                        // the Checkpoint is built.
                        if(BodkinBoats.checkIfCreativePlayer(context)) return 0;

                        // Objects.requireNonNull throws a NullPointerException if method_44023
                        // returns null, so a source without a player ends in an exception rather
                        // than a message. The position is used as is, with no offset.
                        Checkpoint checkpoint = new Checkpoint(
                            IntegerArgumentType.getInteger(context, "index"),
                            Objects.requireNonNull(context.getSource().method_44023()).method_24515(),
                            FloatArgumentType.getFloat(context, "scale")
                        );

                        // An index of 0 or below is refused. For example, index 0 reports "Index
                        // must be at least 1" and stores nothing.
                        if(checkpoint.index <= 0){
                            context.getSource().method_9226(
                                    () -> net.minecraft.class_2561.method_43470("Index must be at least 1"),
                                    false
                            );
                            return 0;
                        }

                        StateSaverAndLoader state = ((StateSaverAndLoader) context.getSource().method_9211().method_30002().method_17983().method_17924(
                                StateSaverAndLoader.getPersistentStateType(),
                                BodkinBoats.MOD_ID
                        ));
                        // Indexes must be unique among the saved checkpoints: adding index 3 when
                        // a checkpoint 3 exists is refused even if the position or scale differs.
                        // Positions are not compared, so two indexes can share one spot.
                        if(state.checkpoints.stream().anyMatch(x -> x.index == checkpoint.index)) {
                            context.getSource().method_9226(
                                    () -> net.minecraft.class_2561.method_43470("Index already used"),
                                    false
                            );
                            return 0;
                        }

                        // Checkpoints are appended in the order the command is run and are not
                        // sorted, so the list order can differ from index order. For example,
                        // adding 2 and then 1 stores them as [2, 1].
                        state.checkpoints.add(checkpoint);
                        state.method_80();

                        context.getSource().method_9226(
                            () -> net.minecraft.class_2561.method_43470("Added checkpoint " +
                                    checkpoint.index + " at " +
                                    checkpoint.pos.method_10263() + ", " + checkpoint.pos.method_10264() + ", " + checkpoint.pos.method_10260() +
                                    ",  with scale " + checkpoint.scale),
                            false
                        );
                        // The broadcast is reached only after both checks pass and the list has
                        // changed.
                        BodkinBoats.broadcastCheckpoints(context.getSource().method_9211());
                        return 0;
                    }
                )))
            )
        );
    }
}
