/*
 * Holds the client's list of race checkpoints, draws an outline at each one, and advances the
 * local lap and checkpoint count as the boat passes through them. setCheckpoints, and clear
 * through it, replace the list and reset lastCheckpointIndex and lap to zero. doCheckpointChecking
 * only tests the checkpoint whose index follows lastCheckpointIndex, wrapping back to index 1.
 * Each crossing updates the shared static counters and sends a CheckpointReachedPayload carrying
 * the lap, the index and the current epoch milliseconds.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1690;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;

@Environment(EnvType.CLIENT)
public class ClientCheckpointTracker {
    public static List<Checkpoint> CHECKPOINTS = new ArrayList<>();

    public static int lastCheckpointIndex = 0;
    public static int lap = 0;

    /**
     * The outline colour cycles on index mod 3: remainder 1 lights only the first channel, 2 only
     * the second and 0 only the third, so neighbouring indices never share a colour; index 4, for
     * example, gets (1, 0, 0).
     */
    public static void renderCheckpoints(WorldRenderContext worldRenderContext) {
        for(Checkpoint checkpoint : CHECKPOINTS){
            BodkinBoatsClient.renderBlockOutline(
                    worldRenderContext,
                    checkpoint.pos,
                    checkpoint.index % 3 == 1 ? 1.0f : 0.0f,
                    checkpoint.index % 3 == 2 ? 1.0f : 0.0f,
                    checkpoint.index % 3 == 0 ? 1.0f : 0.0f,
                    checkpoint.scale
            );
        }
    }

    /**
     * Keeps the given list itself and restarts progress at index 0, lap 0, so a new track always
     * begins before its first checkpoint.
     */
    public static void setCheckpoints(List<Checkpoint> checkpoints){
        CHECKPOINTS = checkpoints;
        lastCheckpointIndex = 0;
        lap = 0;
    }

    public static void clear(){
        setCheckpoints(new ArrayList<>());
    }

    /**
     * Nothing is checked while the list is empty, while field_1724 of method_1551() is null, or
     * while RACE_STATE is anything other than 0.
     */
    public static void doCheckpointChecking(class_1690 boat){
        if(CHECKPOINTS.isEmpty() || class_310.method_1551().field_1724 == null){ return;}
        if(BodkinBoatsClient.RACE_STATE != 0){ return; }

        // With five checkpoints and lastCheckpointIndex 4, the next index is 5, which is at least
        // the size, so the target wraps to 1; index 0 is only ever "last" straight after a reset.
        int nextCheckpointIndex = lastCheckpointIndex + 1;
        if(nextCheckpointIndex >= CHECKPOINTS.size()){ nextCheckpointIndex = 1; }

        int finalNextCheckpointIndex = nextCheckpointIndex;
        // get() throws NoSuchElementException when no checkpoint carries the target index, so the
        // indices are expected to run without gaps from 1 to size - 1.
        Checkpoint checkpoint = CHECKPOINTS.stream().filter(x -> x.index == finalNextCheckpointIndex).findFirst().get();

        // A square trigger on field_1352 against getX and field_1350 against getZ, reaching half
        // of scale each side, with no height test; getX 10 and scale 4 accept field_1352 from 8 to
        // 12.
        if(
               boat.method_19538().field_1352 >= checkpoint.getX() - (checkpoint.scale / 2.0f)
            && boat.method_19538().field_1352 <= checkpoint.getX() + (checkpoint.scale / 2.0f)
            && boat.method_19538().field_1350 >= checkpoint.getZ() - (checkpoint.scale / 2.0f)
            && boat.method_19538().field_1350 <= checkpoint.getZ() + (checkpoint.scale / 2.0f)
        ){
            //checkpoint_index reached
            lastCheckpointIndex = nextCheckpointIndex;
            // Passing index 1 counts as a lap, including the first crossing from the reset state,
            // so lap reads 1 after the first pass; the chat message is shown only while lap is at
            // most MAX_LAPS.
            if(nextCheckpointIndex == 1){ // lap completed
                lap++;
                if(lap <= BodkinBoatsClient.MAX_LAPS) {
                    class_310.method_1551().field_1724.method_43496(class_2561.method_30163("Lap: " + lap + " / " + BodkinBoatsClient.MAX_LAPS));
                }
            }

            // Sent on every crossing, including laps past MAX_LAPS.
            ClientPlayNetworking.send(new CheckpointReachedPayload(lap, lastCheckpointIndex, Instant.now().toEpochMilli()));
        }
    }
}
