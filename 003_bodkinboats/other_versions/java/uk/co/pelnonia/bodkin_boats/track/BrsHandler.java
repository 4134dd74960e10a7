/*
 * Runs a client-side lift-and-carry sequence for the controlled boat and draws it. Each tick,
 * tickForClientControlling does one of two things. With nothing armed, it arms a BrsTrigger: from
 * the trigger list, when the local player's lap is past BodkinBoatsClient.MAX_LAPS, or when the
 * boat strays off the start grid at RACE_STATE 9. applyBrsIfNotAlreadyDoingOne can also arm one.
 * With a trigger armed, it ramps BRS_STATE up, lifts the boat to a climb height and pulls it
 * toward the target until it lands within tolerance. All state sits in static fields, so only one
 * sequence runs at a time. renderBrs draws from the per-boat record.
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
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

public class BrsHandler {
    /**
     * Filled only by tickForClientControlling, which stores the one shared BRS_STATE under the
     * method_5628 id of whichever boat it is given.
     */
    public static Map<Integer, Float> BRS_PER_BOAT_ID = new HashMap<>();

    private static List<BrsTrigger> brsTriggers = new ArrayList<>();
    /**
     * Rises 0.03 per tick while armed and below 1, and falls 0.03 per tick once released. From 0
     * it takes 34 rises to reach 1 or more (33 give 0.99), so carrying starts about 34 ticks after
     * arming.
     */
    private static float BRS_STATE = 0f;
    private static BrsTrigger CURRENT_BRS_TRIGGER = null;


    public static boolean canMove(){
        return CURRENT_BRS_TRIGGER == null;
    }

    public static void setTriggers(List<BrsTrigger> brsTriggers){
        BrsHandler.brsTriggers = brsTriggers;
    }

    public static float tickForClientControlling(@NotNull class_1690 boatEntity){
        // Stored before this tick's update, so renderBrs sees the value from the start of the
        // tick.
        BRS_PER_BOAT_ID.put(boatEntity.method_5628(), BRS_STATE);

        if(CURRENT_BRS_TRIGGER != null){
            // A controlling class_1657 for which method_6059 holds with BodkinBoats.WARP_EFFECT
            // cancels at once; BRS_STATE then falls through the branch below on later ticks.
            if(boatEntity.method_5642() instanceof class_1657 playerEntity){
                if(playerEntity.method_6059(BodkinBoats.WARP_EFFECT)) {
                    CURRENT_BRS_TRIGGER = null;
                    return BRS_STATE;
                }
            }

            if(BRS_STATE < 1f){
                BRS_STATE += 0.03f;
            }
            else {
                // Targets whose x and z equal LAST_ON_ICE_POS get a tighter window: a target x of
                // 10 accepts 9.5 to 10.5 instead of 9 to 11.
                float tolerance = 1f;
                if(CURRENT_BRS_TRIGGER.getTargetX() == BodkinBoatsClient.LAST_ON_ICE_POS.field_1352 && CURRENT_BRS_TRIGGER.getTargetZ() == BodkinBoatsClient.LAST_ON_ICE_POS.field_1350){
                    tolerance = 0.5f;
                }

                if(
                        boatEntity.method_19538().field_1352 >= CURRENT_BRS_TRIGGER.getTargetX() - tolerance &&
                        boatEntity.method_19538().field_1352 <= CURRENT_BRS_TRIGGER.getTargetX() + tolerance &&
                        boatEntity.method_19538().field_1350 >= CURRENT_BRS_TRIGGER.getTargetZ() - tolerance &&
                        boatEntity.method_19538().field_1350 <= CURRENT_BRS_TRIGGER.getTargetZ() + tolerance &&
                        //a target y of 0 means any height is accepted
                        (
                            boatEntity.method_19538().field_1351 >= CURRENT_BRS_TRIGGER.getTargetY() - tolerance ||
                            CURRENT_BRS_TRIGGER.getTargetY() == 0
                        )
                ){
                    // A zero-scale trigger, as armed past the final lap, is not released on
                    // arrival and stays armed until the warp effect, selfClear or clear ends it.
                    if(CURRENT_BRS_TRIGGER.getScale() != 0f) {
                        if(BodkinBoatsClient.RACE_STATE == 9){
                            boatEntity.method_18800(0, 0, 0);
                            ((BoatEntityAccess)boatEntity).setYawVelocity(0);
                        }

                        CURRENT_BRS_TRIGGER = null;
                    }
                }
                else{
                    // With a target Y of 0 the climb height is the box top plus 5: center Y 64 and
                    // scale 4 give 64 + 2 + 5 = 71. A trigger from applyBrsIfNotAlreadyDoingOne
                    // has center Y 0 and scale 1, so it gives 5.5. Otherwise the height is one
                    // block above the target.
                    float targetY = CURRENT_BRS_TRIGGER.getCenterY() + (CURRENT_BRS_TRIGGER.getScale()/2) + 5f;
                    if(CURRENT_BRS_TRIGGER.getTargetY() != 0){
                        targetY = CURRENT_BRS_TRIGGER.getTargetY() + 1f;
                    }

                    // Below the climb height, horizontal velocity is damped to 40%, 0.5 is added
                    // upward and y is also bumped 0.6 directly.
                    if(boatEntity.method_19538().field_1351 < targetY) {
                        boatEntity.method_18800(
                            boatEntity.method_18798().field_1352 * 0.4f,
                            boatEntity.method_18798().field_1351 * 0.4f + 0.5,
                            boatEntity.method_18798().field_1350 * 0.4f
                        );

                        boatEntity.method_23327(
                            boatEntity.method_23317(),
                            boatEntity.method_23318() + 0.6f,
                            boatEntity.method_23321()
                        );
                    }
                    else{
                        // Above it, velocity is 7% of the remaining x and z offset and the
                        // position moves another 3%. Being 20 blocks short in x gives velocity 1.4
                        // and a 0.6 step, both shrinking on approach.
                        boatEntity.method_18800(
                                (CURRENT_BRS_TRIGGER.getTargetX() - boatEntity.method_19538().field_1352) * 0.07f,
                                0.01f,
                                (CURRENT_BRS_TRIGGER.getTargetZ() - boatEntity.method_19538().field_1350) * 0.07f
                        );

                        boatEntity.method_23327(
                                boatEntity.method_23317() + (CURRENT_BRS_TRIGGER.getTargetX() - boatEntity.method_19538().field_1352) * 0.03f,
                                boatEntity.method_23318(),
                                boatEntity.method_23321() + (CURRENT_BRS_TRIGGER.getTargetZ() - boatEntity.method_19538().field_1350) * 0.03f

                        );
                    }
                }
            }
        }
        else if(BRS_STATE > 0f){
            // A new trigger is only looked for once this fade has reached 0 or below.
            BRS_STATE -= 0.03f;
        }
        else {
            if(boatEntity.method_37908().method_8608()) {
                List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = BbRacingScoreboard.getLatestCheckpointForPlayerStream().toList();
                //a player past the final lap is taken out of the race towards the world spawn
                Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().filter(x -> {
                    assert class_310.method_1551().field_1724 != null;
                    return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
                }).findFirst();
                if(mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap > BodkinBoatsClient.MAX_LAPS) {
                    // Scale 0 keeps this trigger armed after arrival; the target is method_43126
                    // raised by 2.
                    CURRENT_BRS_TRIGGER = new BrsTrigger(new class_2338(0, 0, 0), 0f, boatEntity.method_37908().method_43126().method_10069(0, 2, 0));
                    BRS_STATE = 0;
                    return BRS_STATE;
                }
            }

            // Drifting more than 2 blocks from LAST_START_GRID_POS at RACE_STATE 9 arms a carry
            // back to it.
            if(
                BodkinBoatsClient.RACE_STATE == 9 &&
                CURRENT_BRS_TRIGGER == null &&
                boatEntity.method_19538().method_1022(BodkinBoatsClient.LAST_START_GRID_POS) > 2
            ) {
                // The grid x and z are cast to int, truncating toward zero (x -3.7 becomes -3). Y
                // is fixed at 1, so the climb height is 2 and the arrival y check applies.
                CURRENT_BRS_TRIGGER = new BrsTrigger(
                    new class_2338(0, 0, 0),
                    1f,
                    new class_2338((int)BodkinBoatsClient.LAST_START_GRID_POS.field_1352, 1, (int)BodkinBoatsClient.LAST_START_GRID_POS.field_1350)
                );
                BRS_STATE = 0;
                return BRS_STATE;
            }

            // Each trigger is a cube of side scale around its center. For example, center (10, 64,
            // 10) with scale 4 covers x and z 8 to 12 and y 62 to 66. Breaking at the first match
            // lets list order settle overlaps.
            for(BrsTrigger trigger : brsTriggers){
                if(
                    boatEntity.method_19538().field_1352 >= trigger.getCenterX() - (trigger.scale / 2) &&
                    boatEntity.method_19538().field_1352 <= trigger.getCenterX() + (trigger.scale / 2) &&
                    boatEntity.method_19538().field_1351 >= trigger.getCenterY() - (trigger.scale / 2) &&
                // one extra block of tolerance when the boat is in fluid
                    boatEntity.method_19538().field_1351 - (boatEntity.method_37908().method_8316(boatEntity.method_24515()).method_15769() ? 0 : 1)  <= trigger.getCenterY() + (trigger.scale / 2) &&
                    boatEntity.method_19538().field_1350 >= trigger.getCenterZ() - (trigger.scale / 2) &&
                    boatEntity.method_19538().field_1350 <= trigger.getCenterZ() + (trigger.scale / 2)
                ) {
                    CURRENT_BRS_TRIGGER = trigger;
                    BRS_STATE = 0;
                    break;
                }
            }
        }

        return BRS_STATE;
    }

    /**
     * Unlike clear, this keeps the per-boat record and the trigger list.
     */
    public static void selfClear(){
        BRS_STATE = 0f;
        CURRENT_BRS_TRIGGER = null;
    }

    /**
     * The trigger list is emptied in place, so the very list given to setTriggers becomes empty.
     */
    public static void clear(){
        BRS_STATE = 0f;
        CURRENT_BRS_TRIGGER = null;
        BRS_PER_BOAT_ID.clear();
        brsTriggers.clear();
    }

    /**
     * Arms only when nothing is active and reports whether it did. The nonzero scale lets arrival
     * release it, and the (0, 0, 0) center affects only the climb height for a target Y of 0.
     */
    public static boolean applyBrsIfNotAlreadyDoingOne(class_2338 target) {
        if(CURRENT_BRS_TRIGGER != null) {
            return false;
        }
        else{
            CURRENT_BRS_TRIGGER = new BrsTrigger(
                    new class_2338(0, 0, 0),
                    1f,
                    target
            );
            BRS_STATE = 0;
            return true;
        }
    }

    public static boolean doingBrs() {
        return CURRENT_BRS_TRIGGER != null;
    }

    /**
     * The target uses final arguments 0.1, 1024, 0.1 when its Y is 0, in line with the any-height
     * rule, and 0.7 on each otherwise.
     */
    public static void debugRenderBrsTriggers(WorldRenderContext worldRenderContext){
        for(BrsTrigger trigger : brsTriggers){
            BodkinBoatsClient.renderBlockOutline(
                worldRenderContext,
                trigger.center,
                0.6f,
                    0.6f,
                    0.1f,
                trigger.scale
            );

            if(trigger.getTargetY() == 0){
                BodkinBoatsClient.renderBlockOutline(
                        worldRenderContext,
                        trigger.target,
                        0.5f,
                        0.65f,
                        0.1f,
                        0.1f,
                        1024f,
                        0.1f
                );
            }
            else {
                BodkinBoatsClient.renderBlockOutline(
                        worldRenderContext,
                        trigger.target,
                        0.5f,
                        0.65f,
                        0.1f,
                        0.7f,
                        0.7f,
                        0.7f
                );
            }
        }
    }

    /**
     * Draws nothing unless a state above 0 was recorded for this boat's id. Pushes and pops must
     * stay paired: three of each, plus one more pair when the state is at least 0.99.
     */
    public static void renderBrs(@NotNull class_1690 boatEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light){
        if(BRS_PER_BOAT_ID .containsKey(boatEntity.method_5628())) {
            float brsState = BRS_PER_BOAT_ID.get(boatEntity.method_5628());
            if (brsState > 0f) {
                matrixStack.method_22903();

                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180f - yaw));

                matrixStack.method_22903();

                class_4466 beeEntity = new class_4466(class_1299.field_20346, boatEntity.method_37908());
                beeEntity.field_6012 = 100;

                matrixStack.method_22904(0.0, class_3532.method_16439(brsState, 10f, 2f) , -0.25);

                float scale = 0.8f;
                matrixStack.method_22905(scale, scale, scale);

                // The sine term spans -1 to 1, so the tilt stays between -20 and 0 degrees as
                // ROTATION advances.
                matrixStack.method_22907(class_7833.field_40714.rotationDegrees(((float)Math.sin((ClientPowerUpCollectableTracker.ROTATION * 2f * Math.PI) / 180) * -10f) - 10f));

                class_4505 beeEntityRenderer = (class_4505)class_310.method_1551().method_1561().method_3953(beeEntity);

                matrixStack.method_22903();
                ((class_4495)beeEntityRenderer.method_4038()).method_22112(
                        beeEntity,
                        0f,
                        0,
                        (float)((double)(ClientPowerUpCollectableTracker.ROTATION * 0.5f) * Math.PI / 180.0),
                        0,
                        0
                );
                beeEntityRenderer.method_4054(beeEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
                matrixStack.method_22909();

                matrixStack.method_22909();

                // At 0.03 per tick the state passes this after 33 or 34 rises.
                if(brsState >= 0.99f) {
                    matrixStack.method_22903();

                    matrixStack.method_46416(0f, 0.8f, -0.25f);
                    matrixStack.method_22905(0.001f, 1.5f, 0.001f);

                    class_761.method_22983(
                        matrixStack,
                        vertexConsumerProvider.getBuffer(class_1921.method_23594()),
                        class_259.method_1077(),
                        0.0,
                        0.0,
                        0.0,
                        0.5390625f,
                        0.26953125f,
                        0.015625f,
                        1f,
                        false
                    );

                    matrixStack.method_22909();
                }

                matrixStack.method_22909();
            }
        }
    }
}
