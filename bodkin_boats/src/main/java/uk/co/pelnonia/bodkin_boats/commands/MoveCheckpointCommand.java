/*
 * Registers move_checkpoint index offsetX offsetZ offsetScale, which moves a stored checkpoint
 * sideways, changes its size, and then saves and rebroadcasts the track. The command loads
 * StateSaverAndLoader from the persistent storage of method_30002 and edits the first checkpoint
 * with the given index in place. It then calls method_80 on the state, reports the new position,
 * and calls BodkinBoats.broadcastCheckpoints so connected players can receive the changed list. If
 * BodkinBoats.checkIfCreativePlayer returns true, or no checkpoint has the index, nothing is
 * changed.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;

public class MoveCheckpointCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(
                    class_2170.method_9247("move_checkpoint")
                            .then(
                                    class_2170.method_9244("index", IntegerArgumentType.integer())
                                            .then(
                                                    class_2170.method_9244("offsetX", IntegerArgumentType.integer())
                                                        .then(
                                                                class_2170.method_9244("offsetZ", IntegerArgumentType.integer())
                                                                        .then(
                                                                                class_2170.method_9244("offsetScale", IntegerArgumentType.integer())
                                                                                        .executes(context -> {

                                                                                                    if(BodkinBoats.checkIfCreativePlayer(context)){
                                                                                                        return 0;
                                                                                                    }

                                                                                                    // IntegerArgumentType.integer() sets no bounds, so
                                                                                                    // every value may be negative; the three offsets are
                                                                                                    // relative to the current checkpoint, not absolute
                                                                                                    // coordinates.
                                                                                                    int index = IntegerArgumentType.getInteger(context, "index");
                                                                                                    int offsetX = IntegerArgumentType.getInteger(context, "offsetX");
                                                                                                    int offsetZ = IntegerArgumentType.getInteger(context, "offsetZ");
                                                                                                    int offsetScale = IntegerArgumentType.getInteger(context, "offsetScale");

                                                                                                    // The state object is the one held in storage, so
                                                                                                    // changing the checkpoint below changes the stored
                                                                                                    // track directly.
                                                                                                    StateSaverAndLoader state = context.getSource().method_9211().method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                                                                                                    // If several checkpoints share an index, only the
                                                                                                    // first one found is moved.
                                                                                                    Optional<Checkpoint> checkpoint = state.checkpoints.stream().filter(x -> x.index == index).findFirst();
                                                                                                    if(checkpoint.isEmpty()){
                                                                                                        context.getSource().method_9226(() -> class_2561.method_43470("Could not find checkpoint " + index), false);
                                                                                                        return 0;
                                                                                                    }

                                                                                                    // The result of method_10069 is assigned back to
                                                                                                    // pos, with Y kept by the 0 offset; pos (10, 64, 20)
                                                                                                    // with offsets 3 and -2 becomes (13, 64, 18).
                                                                                                    checkpoint.get().pos = checkpoint.get().pos.method_10069(offsetX, 0, offsetZ);
                                                                                                    // The int offset is added to the float scale, so 4.0
                                                                                                    // with -1 gives 3.0; ClientCheckpointTracker reads
                                                                                                    // half of scale on each side of pos as the trigger
                                                                                                    // square.
                                                                                                    checkpoint.get().scale += offsetScale;

                                                                                                    state.method_80();

                                                                                                    // Reports x, y and z only; the new scale is not
                                                                                                    // shown.
                                                                                                    context.getSource().method_9226(() -> class_2561.method_43470("Moved checkpoint " + checkpoint.get().index + " to " + checkpoint.get().pos.method_10263() + ", " + checkpoint.get().pos.method_10264() + ", " + checkpoint.get().pos.method_10260() + ", "), false);
                                                                                                    // Broadcast after the state is edited, so players
                                                                                                    // get the same list that was saved.
                                                                                                    BodkinBoats.broadcastCheckpoints(context.getSource().method_9211());

                                                                                                    return 0;
                                                                                                }
                                                                                        )
                                                                        )
                                                        )
                                            )
                            )
            );
        });
    }
}
