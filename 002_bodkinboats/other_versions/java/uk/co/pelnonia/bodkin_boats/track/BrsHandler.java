/*
 * Runs a client-side lift sequence for a boat. When the boat enters a trigger cube, a shared state
 * value ramps from 0 toward 1 in steps of 0.03 per call; once it reaches 1, the boat is raised to
 * a target height and then pulled horizontally until it is near the trigger's target, which
 * releases it. All state is static, so only one sequence is active at a time. Each
 * tickForClientControlling call also records the state under the boat's id, and renderBrs reads
 * that map to draw an extra entity model whose height follows the state.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4466;
import net.minecraft.class_4495;
import net.minecraft.class_4505;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

public class BrsHandler {

    /**
     * Written at the start of every tickForClientControlling call, so it holds the state from
     * before that call's changes. renderBrs draws only for ids whose value is above 0, and entries
     * are removed only by clear.
     */
    public static Map<Integer, Float> BRS_PER_BOAT_ID = new HashMap<Integer, Float>();

    private static List<BrsTrigger> brsTriggers = new ArrayList<BrsTrigger>();

    /**
     * Because the ramp checks < 1 before adding 0.03, the value can end slightly above 1. It then
     * decays back by 0.03 per call once the trigger is released.
     */
    private static float BRS_STATE = 0;
    /**
     * Non-null while a sequence is active; canMove reports the boat as free only when this is
     * null.
     */
    private static BrsTrigger CURRENT_BRS_TRIGGER = null;

    public static boolean canMove(){
        return CURRENT_BRS_TRIGGER == null;
    }

    /**
     * Keeps the caller's list object itself, so clear later empties that same list.
     */
    public static void setTriggers(List<BrsTrigger> brsTriggers){
        BrsHandler.brsTriggers = brsTriggers;
    }

    /**
     * Returns the state after this call's changes, while the map entry written below holds the
     * value from before them.
     */
    public static float tickForClientControlling(@NotNull class_1690 boatEntity){
        BrsHandler.BRS_PER_BOAT_ID.put(boatEntity.method_5628(), BrsHandler.BRS_STATE);

        if(CURRENT_BRS_TRIGGER == null){

            // A new trigger, including the race-finish lift, is only looked for after the decay
            // has brought the state to 0 or below.
            if (BRS_STATE > 0) {
                BRS_STATE -= 0.03f;
            }
            else {
                // The finish check runs only when method_8608 on the boat's world returns true. It
                // looks for the local player's entry among the latest checkpoints.
                if(boatEntity.method_37908().method_8608()) {

                    List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = BbRacingScoreboard.getLatestCheckpointForPlayerStream()
                            .toList();

                    Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream()
                            .filter(x -> {
                                assert class_310.method_1551().field_1724 != null;
                                return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
                            })
                            .findFirst();

                    // Race finished: lift the boat to above the world spawn
                    if( mostRecentCheckpointForSelf.isPresent() &&
                        mostRecentCheckpointForSelf.get().lap > BodkinBoatsClient.MAX_LAPS
                       ){
                        // Scale 0 marks this lift as permanent: the release check under the target
                        // test requires a non-zero scale, so the boat stays held here.
                        CURRENT_BRS_TRIGGER = new BrsTrigger(new class_2338(0, 0, 0), 0, boatEntity.method_37908().method_43126().method_10069(0, 2, 0));
                        BRS_STATE = 0;
                        return BRS_STATE;
                    }
                }

                // The first trigger in list order whose cube contains the boat wins. Each axis
                // must lie within center ± scale/2; for example, center X 10 and scale 4 accept X
                // from 8 to 12.
                for(BrsTrigger trigger : brsTriggers){
                    // Outside of fluid the boat's Y is checked one block lower
                    if(
                        (boatEntity.method_19538().field_1352 >= trigger.getCenterX() - trigger.scale/2 && boatEntity.method_19538().field_1352 <= trigger.getCenterX() + trigger.scale/2) &&
                        (boatEntity.method_19538().field_1351 >= trigger.getCenterY() - trigger.scale/2 && (boatEntity.method_19538().field_1351 - (boatEntity.method_37908().method_8316(boatEntity.method_24515()).method_15769() ? 0 : 1)) <= trigger.getCenterY() + trigger.scale/2) &&
                        (boatEntity.method_19538().field_1350 >= trigger.getCenterZ() - trigger.scale/2 && boatEntity.method_19538().field_1350 <= trigger.getCenterZ() + trigger.scale/2)
                    ){

                        CURRENT_BRS_TRIGGER = trigger;
                        // Restarts the ramp from exactly 0, even if the decay ended slightly below
                        // it.
                        BRS_STATE = 0;

                        break;
                    }
                }
            }
        }
        else{
            // If the controlling passenger is a class_1657 with WARP_EFFECT, the sequence is
            // dropped without moving the boat, and the state then decays from its current value.
            if (boatEntity.method_5642() instanceof class_1657 playerEntity
                    && playerEntity.method_6059(BodkinBoats.WARP_EFFECT)) {
                CURRENT_BRS_TRIGGER = null;
                return BRS_STATE;
            }

            // The boat is not moved while the state ramps up.
            if (BRS_STATE < 1) {
                BRS_STATE += 0.03f;
            }
            else{
                // Arrival is tested on X and Z only, within 1 block; a target X of 50 accepts 49
                // to 51.
                if((boatEntity.method_19538().field_1352 >= CURRENT_BRS_TRIGGER.getTargetX()-1 && boatEntity.method_19538().field_1352 <= CURRENT_BRS_TRIGGER.getTargetX()+1) &&
                   (boatEntity.method_19538().field_1350 >= CURRENT_BRS_TRIGGER.getTargetZ()-1 && boatEntity.method_19538().field_1350 <= CURRENT_BRS_TRIGGER.getTargetZ()+1)){

                    // Scale 0 triggers are never released here; only WARP_EFFECT, selfClear or
                    // clear end them.
                    if(CURRENT_BRS_TRIGGER.getScale() != 0){
                        CURRENT_BRS_TRIGGER = null;
                    }
                }
                else{

                    // By default the lift height is 5 above the cube's top face: center Y 64 with
                    // scale 4 gives 71. A non-zero target Y overrides this with target Y + 1, so a
                    // target at Y 0 uses the default.
                    float targetY = CURRENT_BRS_TRIGGER.getCenterY() + (CURRENT_BRS_TRIGGER.getScale()/2) + 5;
                    if(CURRENT_BRS_TRIGGER.getTargetY() != 0){
                        targetY = CURRENT_BRS_TRIGGER.getTargetY() + 1;
                    }

                    // Below the height, velocity is cut to 40% each call and the position is
                    // raised directly by 0.6.
                    if(boatEntity.method_19538().field_1351 < targetY) {

                        boatEntity.method_18800(
                                boatEntity.method_18798().field_1352 * 0.4f,
                                boatEntity.method_18798().field_1351 * 0.4f,
                                boatEntity.method_18798().field_1350 * 0.4f
                        );
                        boatEntity.method_23327(boatEntity.method_23317(), boatEntity.method_23318() + 0.6f, boatEntity.method_23321());

                    }
                    else {
                        // At the height, velocity becomes 7% of the horizontal gap plus 0.01
                        // upward, and the position moves 3% of the gap; a 20-block gap gives
                        // velocity 1.4 and a step of 0.6.
                        boatEntity.method_18800(
                                (CURRENT_BRS_TRIGGER.getTargetX() - boatEntity.method_19538().field_1352) * 0.07f,
                                0.01f,
                                (CURRENT_BRS_TRIGGER.getTargetZ() - boatEntity.method_19538().field_1350) * 0.07f
                        );

                        boatEntity.method_23327(
                                boatEntity.method_23317() + ((CURRENT_BRS_TRIGGER.getTargetX() - boatEntity.method_19538().field_1352) * 0.03f),
                                boatEntity.method_23318(),
                                boatEntity.method_23321() + ((CURRENT_BRS_TRIGGER.getTargetZ() - boatEntity.method_19538().field_1350) * 0.03f)
                        );


                    }
                }
            }
        }


        return BRS_STATE;
    }

    /**
     * Ends only the active sequence; the triggers and per-boat map are kept.
     */
    public static void selfClear(){
        BRS_STATE = 0;
        CURRENT_BRS_TRIGGER = null;
    }

    public static void clear(){
        BRS_STATE = 0;
        CURRENT_BRS_TRIGGER = null;
        BRS_PER_BOAT_ID.clear();
        brsTriggers.clear();
    }

    /**
     * Outlines each trigger cube and its target. Targets with Y 0 use a different outline call,
     * matching the default-height case in the tick method.
     */
    public static void debugRenderBrsTriggers(WorldRenderContext worldRenderContext){
        for(BrsTrigger trigger : brsTriggers){
            BodkinBoatsClient.renderBlockOutline(worldRenderContext, trigger.center, 0.6f, 0.6f, 0.1f, trigger.scale);
            if(trigger.getTargetY() == 0){
                BodkinBoatsClient.renderBlockOutline(worldRenderContext, trigger.target, 0.5f, 0.65f, 0.1f, 0.1f, 1024, 0.1f);
            }
            else {
                BodkinBoatsClient.renderBlockOutline(worldRenderContext, trigger.target, 0.5f, 0.65f, 0.1f, 0.7f, 0.7f, 0.7f);
            }
        }
    }

    /**
     * Does nothing unless the boat's id has a map entry above 0. Each push below is paired with a
     * pop before the method returns.
     */
    public static void renderBrs(
            @NotNull class_1690 boatEntity,
            float yaw,
            float tickDelta,
            class_4587 matrixStack,
            class_4597 vertexConsumerProvider,
            int light
    ) {
        if (BrsHandler.BRS_PER_BOAT_ID.containsKey(boatEntity.method_5628())) {
            float brsState = BrsHandler.BRS_PER_BOAT_ID.get(boatEntity.method_5628());

            if (brsState > 0) {
                matrixStack.method_22903();

                // Turns the model to follow the boat's yaw, offset by 180 degrees.
                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180-yaw));

                matrixStack.method_22903();

                class_4466 beeEntity = new class_4466(class_1299.field_20346, boatEntity.method_37908());
                beeEntity.field_6012 = 100;

                // The vertical offset comes from class_3532.method_16439 applied to brsState, 10
                // and 2, so it changes as the state ramps.
                matrixStack.method_22904(
                        0,
                        class_3532.method_16439(brsState, 10, 2),
                        -0.25

                );

                matrixStack.method_22905(0.8f, 0.8f, 0.8f);

                // The tilt is sin(2·ROTATION degrees)·−10 − 10, so it swings between −20 and 0
                // degrees.
                matrixStack.method_22907(
                        class_7833.field_40714.rotationDegrees(((float) Math.sin(ClientPowerUpCollectableTracker.ROTATION*2 * Math.PI / 180) * -10) - 10)
                );

                class_4505 beeEntityRenderer = (class_4505) class_310.method_1551().method_1561().method_3953(beeEntity);

                matrixStack.method_22903();


                ((class_4495) beeEntityRenderer.method_4038()).method_22112(
                        beeEntity, 0, 0,
                        (float) (ClientPowerUpCollectableTracker.ROTATION*0.5f * Math.PI / 180),
                        0, 0
                );

                beeEntityRenderer.method_4054(
                        beeEntity, yaw, tickDelta,
                        matrixStack, vertexConsumerProvider, light
                );
                // These two pops match the pushes made just before rendering and just after the
                // yaw rotation.
                matrixStack.method_22909();
                matrixStack.method_22909();

                // The line is drawn only once the state is at least 0.99, which covers the
                // climbing and pulling phases.
                if(brsState >= 0.99f){
                    matrixStack.method_22903();

                    matrixStack.method_46416(0, 0.8f, -0.25f);

                    // Near-zero width on X and Z with a height scale of 1.5 turns the shape from
                    // class_259.method_1077 into a thin vertical line.
                    matrixStack.method_22905(0.001f, 1.5f, 0.001f);

                    class_761.method_22983(matrixStack,
                            vertexConsumerProvider.getBuffer(class_1921.method_23594()),
                            class_259.method_1077(),
                            0, 0, 0,
                            34.5f/64, 69f/256f, 1f/64, 1,
                            false
                    );

                    matrixStack.method_22909();
                }

                // Matches the first push, restoring the caller's matrix state.
                matrixStack.method_22909();

            }
        }
    }
}
