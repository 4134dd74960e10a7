/*
 * Registers an add_checkpoint command with an integer index and a float scale. It builds a
 * Checkpoint at the block position from the source's method_44023() result and appends it to the
 * shared StateSaverAndLoader checkpoint list. It then calls method_80() and broadcasts the
 * checkpoints. The checks run in order: the checkIfCreativePlayer gate, the index floor and the
 * duplicate-index scan, and nothing is stored unless all three pass.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class AddCheckpointCommand {
    public static void init() {
        // The command only exists if init runs before the Fabric command callback fires.
        CommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext, commandRegistrationEnvironment) ->
        {
            dispatcher.register(class_2170.method_9247("add_checkpoint")
                    .then(class_2170.method_9244("index", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("scale", FloatArgumentType.floatArg())
                                    .executes(context -> {
                                        // A true result from checkIfCreativePlayer ends the
                                        // command at once with 0 and leaves the state untouched.
                                        if (BodkinBoats.checkIfCreativePlayer(context)) {
                                            return 0;
                                        }

                                        // The Checkpoint is built before any validation, so
                                        // requireNonNull throws a NullPointerException when
                                        // method_44023() yields null, even for an index that would
                                        // be refused.
                                        Checkpoint checkpoint = new Checkpoint(
                                                IntegerArgumentType.getInteger(context, "index"),
                                                Objects.requireNonNull(context.getSource().method_44023()).method_24515(),
                                                FloatArgumentType.getFloat(context, "scale")
                                        );

                                        // Index 0 or any negative value is refused and 1 is the
                                        // smallest accepted. There is no upper bound or contiguity
                                        // rule, so indexes 1 and 5 can coexist.
                                        if (checkpoint.index <= 0) {
                                            context.getSource().method_9226(
                                                    () -> class_2561.method_43470("Index must be at least 1"),
                                                    false);
                                            return 0;
                                        }

                                        // The state is looked up under the mod id, so every
                                        // command in this package reads and changes the same
                                        // instance.
                                        StateSaverAndLoader state =
                                                context.getSource().method_9211().method_30002().method_17983()
                                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                        // The scan compares only the index. A new index at an
                                        // already used position, or with any scale, is accepted.
                                        if (state.checkpoints.stream().anyMatch(x -> x.index == checkpoint.index)) {
                                            context.getSource().method_9226(
                                                    () -> class_2561.method_43470("Index already used"),
                                                    false);
                                            return 0;
                                        }

                                        // The list is changed in place and method_80() follows at
                                        // once, before the feedback and the broadcast.
                                        state.checkpoints.add(checkpoint);
                                        state.method_80();

                                        context.getSource().method_9226(
                                                () -> class_2561.method_43470("Added checkpoint " + checkpoint.index + " at "
                                                        + checkpoint.pos.method_10263() + ", "
                                                        + checkpoint.pos.method_10264() + ", "
                                                        + checkpoint.pos.method_10260() + ", "
                                                        + " with scale " + checkpoint.scale),
                                                false);

                                        // Reached only after a successful add, never for a
                                        // rejected command.
                                        BodkinBoats.broadcastCheckpoints(context.getSource().method_9211());

                                        // Every path returns 0, whether the checkpoint was added
                                        // or refused.
                                        return 0;
                                    }))));
        });
    }
}
