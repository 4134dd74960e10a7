/*
 * Tracks the local player's progress around the track from the boat's position.
 * doCheckpointChecking finds the checkpoint whose index follows lastCheckpointIndex and tests
 * whether the boat is inside its square. If so, it advances index and lap and, by
 * BodkinBoatsClient.RACE_STATE, records time-trial splits, sends a payload, shows a lap message or
 * finishes the run. CHECKPOINTS, lastCheckpointIndex and lap are shared static state that
 * setCheckpoints resets together. renderCheckpoints draws each checkpoint with a floating label.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1690;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7472;

import org.joml.Matrix4f;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.SubmitTtTimePayload;
import uk.co.pelnonia.bodkin_boats.screens.time_trial.TimeTrialCompletedScreen;

@Environment(EnvType.CLIENT)
public class ClientCheckpointTracker {
    /**
     * Checkpoints are found by their index field, not by list position.
     */
    public static List<Checkpoint> CHECKPOINTS = new ArrayList<>();
    public static int lastCheckpointIndex = 0;
    public static int lap = 0;

    public static void renderCheckpoints(WorldRenderContext worldRenderContext){
        for(Checkpoint checkpoint : CHECKPOINTS){
            // index % 3 picks which of the three numeric arguments is 1: index 1 gives 1,0,0,
            // index 2 gives 0,1,0, index 3 gives 0,0,1.
            BodkinBoatsClient.renderBlockOutline(
                    worldRenderContext,
                    checkpoint.pos,
                    checkpoint.index % 3 == 1 ? 1f : 0f,
                    checkpoint.index % 3 == 2 ? 1f : 0f,
                    checkpoint.index % 3 == 0 ? 1f : 0f,
                    checkpoint.scale
            );
            class_2561 text = class_2561.method_30163("Checkpoint " + checkpoint.index);
            class_4587 matrices = worldRenderContext.matrixStack();
            class_4597 vertexConsumers = worldRenderContext.consumers();
            // Without both, only the outline is drawn.
            if(matrices != null && vertexConsumers != null) {
                matrices.method_22903();
                // Subtract the camera position, move 5 blocks above the checkpoint, turn to the
                // camera, then scale by 0.08 with y negated.
                matrices.method_22904(
                        -worldRenderContext.camera().method_19326().field_1352,
                        -worldRenderContext.camera().method_19326().field_1351,
                        -worldRenderContext.camera().method_19326().field_1350
                );

                matrices.method_46416(
                        checkpoint.pos.method_10263(),
                        checkpoint.pos.method_10264() + 5,
                        checkpoint.pos.method_10260()
                );
                matrices.method_22907(worldRenderContext.camera().method_23767());
                matrices.method_22905(0.08f, -0.08f, 0.08f);

                Matrix4f matrix4f = matrices.method_23760().method_23761();
                float g = class_310.method_1551().field_1690.method_19343(0.25f);
                // The opacity is scaled to 0-255 and shifted into the top byte: 0.25 would give
                // 63, that is 0x3F000000.
                int backgroundColor = (int) (g * 255.0f) << 24;
                class_327 textRenderer = class_310.method_1551().field_1772;
                // Negated half width centres the label.
                float h = -textRenderer.method_27525(text) / 2;
                textRenderer.method_30882(
                        text,
                        h,
                        0,
                        -1,
                        false,
                        matrix4f,
                        vertexConsumers,
                        class_327.class_6415.field_33993,
                        backgroundColor,
                        255
                );

                matrices.method_22909();
            }
        }
    }

    /**
     * Stores the list itself and restarts progress at lap 0, index 0, with no lap times.
     */
    public static void setCheckpoints(List<Checkpoint> checkpoints){
        CHECKPOINTS = checkpoints;
        lastCheckpointIndex = 0;
        lap = 0;
        BbTtScoreboard.clear();
    }

    public static void clear(){
        // Swaps in a new list instead of emptying the current one.
        setCheckpoints(new ArrayList<>());
    }

    public static void doCheckpointChecking(class_1690 boat){
        if(CHECKPOINTS.isEmpty()){return;}
        if(class_310.method_1551().field_1724 == null){ return; }

        // Outside RACE_STATE 7 the index wraps: with 4 checkpoints and last index 3, next is 4,
        // which becomes 1. State 7 does not wrap, so it looks for index 4.
        int nextCheckpointIndex = lastCheckpointIndex + 1;
        if(BodkinBoatsClient.RACE_STATE != 7) {
            if (nextCheckpointIndex >= CHECKPOINTS.size()) {
                nextCheckpointIndex = 1;
            }
        }
        final int finalNextCheckpointIndex = nextCheckpointIndex;
        Optional<Checkpoint> optionalCheckpoint = CHECKPOINTS.stream().filter(x -> x.index == finalNextCheckpointIndex).findFirst();
        if(optionalCheckpoint.isEmpty()){
            //in a time trial there is no checkpoint after the last one
            return;
        }
        Checkpoint checkpoint = optionalCheckpoint.get();

        // Only x and z are tested: x 100 with scale 6 spans 97 to 103, at any height.
        if(
            boat.method_19538().field_1352 >= checkpoint.getX() - (checkpoint.scale / 2) &&
            boat.method_19538().field_1352 <= checkpoint.getX() + (checkpoint.scale / 2) &&
            boat.method_19538().field_1350 >= checkpoint.getZ() - (checkpoint.scale / 2) &&
            boat.method_19538().field_1350 <= checkpoint.getZ() + (checkpoint.scale / 2)
        ){
            if(BodkinBoatsClient.RACE_STATE == 7) {
                // Logged before the index moves on; with no wrap here, lastCheckpointIndex + 1 is
                // the checkpoint just reached.
                BbTtScoreboard.onCheckpoint(lastCheckpointIndex + 1, lap);
            }

            lastCheckpointIndex = nextCheckpointIndex;
            if(BodkinBoatsClient.RACE_STATE == 7){
                // A time-trial lap ends when the reached index equals the list size. The time sent
                // is this lap's last timestamp minus its first.
                if(lastCheckpointIndex == CHECKPOINTS.size()){
                    ClientPlayNetworking.send(
                        new SubmitTtTimePayload(
                                BbTtScoreboard.timestamps.get(lap).getLast() - BbTtScoreboard.timestamps.get(lap).getFirst()
                        )
                    );
                    lap += 1;
                    lastCheckpointIndex = 0;
                    // The first finished lap opens TimeTrialCompletedScreen; the second sends a
                    // class_7472 carrying reset through field_3944.
                    if(lap >= 2) {
                        class_310.method_1551().field_1724
                        .field_3944
                        .method_52787(
                            new class_7472("reset")
                        );
                    }
                    else{
                        class_310.method_1551().method_1507(
                                new TimeTrialCompletedScreen()
                        );
                    }
                }
            }
            else {
                // Reaching index 1 counts a lap, so the first pass takes lap from 0 to 1. Messages
                // stop once lap exceeds MAX_LAPS.
                if(nextCheckpointIndex == 1) {
                    lap += 1;
                    if(lap <= BodkinBoatsClient.MAX_LAPS && BodkinBoatsClient.RACE_STATE == 0) {
                        class_310.method_1551().field_1724.method_43496(
                                class_2561.method_30163(
                                        "Lap: " + lap + " / " + BodkinBoatsClient.MAX_LAPS
                                )
                        );
                    }
                }
            }

            if(BodkinBoatsClient.RACE_STATE == 0) {
                // Sent after the lap update, so it carries the new lap and index.
                ClientPlayNetworking.send(new CheckpointReachedPayload(lap, lastCheckpointIndex, NtpTimeSync.getTrueTime()));
            }
            if(BodkinBoatsClient.RACE_STATE == -1) {
                // State -1 logs the index after wrapping.
                BbTtScoreboard.onCheckpoint(lastCheckpointIndex, lap);
            }
        }
    }
}
