/*
 * Moves a client-controlled entity back to a target point and reports a 0–1 progress value for
 * rendering it. tickForClientControlling runs once per tick. While CURRENT_BRS_TRIGGER is set, it
 * raises BRS_STATE toward 1, then lifts the entity and pulls it toward the trigger's target until
 * it arrives. With no trigger set, it lowers BRS_STATE back to 0, and only at 0 does it look for a
 * new trigger. renderBrs reads the per-entity values that the tick stores in BRS_PER_BOAT_ID.
 * clear resets all shared static state, while selfClear drops only the active recovery.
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

public class BrsHandler
{

    /**
     * A trigger whose target equals this position is a recover trigger: when it is entered, its
     * target is replaced with LAST_ON_ICE_POS.
     */
    public static final class_2338 RECOVER_TARGET_SENTINEL = new class_2338(123, 456, 789);
    /**
     * Keyed by method_5628. Entries are only removed by clear, so an id keeps its last stored
     * value until then.
     */
    public static Map<Integer, Float> BRS_PER_BOAT_ID = new HashMap<>();

    /**
     * Holds the very list passed to setTriggers, not a copy, so clear() empties the caller's list
     * as well.
     */
    private static List<BrsTrigger> brsTriggers = new ArrayList<>();
    /**
     * Falling below this Y starts a recovery, so the default of -999 only fires far below any
     * normal height.
     */
    private static int globalRecoverY = -999;

    // Beyond recover:
    // if entering a trigger -> go do it
    // if falling off map -> go do it

    private static float BRS_STATE = 0.0f;
    /**
     * BRS_STATE is the ramp progress. A non-null CURRENT_BRS_TRIGGER means a recovery is in
     * progress, including while the ramp is still rising.
     */
    private static BrsTrigger CURRENT_BRS_TRIGGER = null;

    /**
     * False for the whole recovery, from the moment a trigger is chosen until it is released.
     */
    public static boolean canMove()
    {
        return CURRENT_BRS_TRIGGER  == null;
    }

    public static void setTriggers(List<BrsTrigger> brsTriggers)
    {
        BrsHandler.brsTriggers = brsTriggers;
    }

    public static void setGlobalRecoverY(int globalRecoverY)
    {
        BrsHandler.globalRecoverY = globalRecoverY;
    }

    /**
     * Returns BRS_STATE for this tick. The map entry is written before any change, so
     * BRS_PER_BOAT_ID always lags the returned value by one tick.
     */
    public static float tickForClientControlling(@NotNull class_1690 boatEntity)
    {
        BRS_PER_BOAT_ID.put(boatEntity.method_5628(), BRS_STATE);

        if(CURRENT_BRS_TRIGGER != null)
        {
            // If the controlling class_1657 has WARP_EFFECT, the recovery is dropped at once, and
            // BRS_STATE then ramps down on later ticks.
            if(boatEntity.method_5642() instanceof class_1657 playerEntity)
            {
                if(playerEntity.method_6059(BodkinBoats.WARP_EFFECT))
                {
                    CURRENT_BRS_TRIGGER = null;
                    return BRS_STATE;
                }
            }

            // Each call adds 0.03, so starting from 0 it takes about 34 ticks before the movement
            // branch runs.
            if (BRS_STATE < 1.0f)
            {
                BRS_STATE += 0.03f;
            }
            else
            {
                // A target whose X and Z equal LAST_ON_ICE_POS gets the tighter 0.5 box. For
                // example, target X 10 accepts 9.5–10.5 instead of 9–11.
                float tolerance = 1.0f;

                if(CURRENT_BRS_TRIGGER.getTargetX() == BodkinBoatsClient.LAST_ON_ICE_POS.field_1352 && CURRENT_BRS_TRIGGER.getTargetZ() == BodkinBoatsClient.LAST_ON_ICE_POS.field_1350)
                {
                    tolerance = 0.5f;
                }

                // Arrival needs X and Z inside the tolerance box and Y no lower than targetY minus
                // the tolerance. A target Y of 0 skips the height check altogether.
                if(
                    boatEntity.method_19538().field_1352 >= CURRENT_BRS_TRIGGER.getTargetX() - tolerance
                        && boatEntity.method_19538().field_1352 <= CURRENT_BRS_TRIGGER.getTargetX() + tolerance
                        && boatEntity.method_19538().field_1350 >= CURRENT_BRS_TRIGGER.getTargetZ() - tolerance
                        && boatEntity.method_19538().field_1350 <= CURRENT_BRS_TRIGGER.getTargetZ() + tolerance
                        && (boatEntity.method_19538().field_1351 >= CURRENT_BRS_TRIGGER.getTargetY() - tolerance || CURRENT_BRS_TRIGGER.getTargetY() == 0)
                )
                {
                    // A trigger with scale 0, which the finished-lap branch creates, is never
                    // released on arrival. The entity stays held until warp, selfClear or clear.
                    if(CURRENT_BRS_TRIGGER.getScale() != 0)
                    {
                        // In RACE_STATE 9 the entity is also zeroed through method_18800 and
                        // setYawVelocity, so it stops on the grid.
                        if(BodkinBoatsClient.RACE_STATE == 9)
                        {
                            boatEntity.method_18800(0.0, 0, 0.0);
                            ((BoatEntityAccess)boatEntity).setYawVelocity(0.0f);
                        }
                        CURRENT_BRS_TRIGGER = null;
                    }
                }
                else
                {
                    // The lift height is the top of the trigger box plus 5, e.g. centre Y 64 and
                    // scale 4 give 71. An explicit target Y overrides this with targetY+1, e.g.
                    // the start-grid target Y of 1 gives 2.
                    float targetY = CURRENT_BRS_TRIGGER.getCenterY()+(CURRENT_BRS_TRIGGER.getScale()/2)+5;
                    if(CURRENT_BRS_TRIGGER.getTargetY() != 0)
                    {
                        targetY = CURRENT_BRS_TRIGGER.getTargetY()+1;
                    }

                    // The lift runs first and the horizontal pull starts only once the entity is
                    // at or above targetY.
                    if(boatEntity.method_19538().field_1351 < targetY)
                    {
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
                    else
                    {
                        // Both components are proportional to the remaining distance. At 10 blocks
                        // away, method_18800 gets 0.7 and the position is nudged by 0.3, so the
                        // approach slows as it closes in.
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
        else if(BRS_STATE > 0.0f)
        {
            // The ramp falls by 0.03 per tick, and new triggers are ignored until it reaches 0.
            BRS_STATE -= 0.03f;
        }
        else
        {
            // Only when method_8608 is true is the local player's latest checkpoint looked up by
            // UUID.
            if(boatEntity.method_37908().method_8608())
            {
                List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = (
                    BbRacingScoreboard.getLatestCheckpointForPlayerStream().toList()
                );
                Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().filter(x -> {
                    assert class_310.method_1551().field_1724 != null;
                    return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
                }).findFirst();

                // Once the lap count passes MAX_LAPS, the entity is sent 2 above method_43126 with
                // scale 0, so it is held there permanently.
                if(
                    mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap > BodkinBoatsClient.MAX_LAPS
                )
                {
                    CURRENT_BRS_TRIGGER = new BrsTrigger(
                            new class_2338(0, 0, 0),
                            0.0f,
                            boatEntity.method_37908().method_43126().method_10069(0, 2, 0)
                    );
                    BRS_STATE = 0.0f;
                    return BRS_STATE;
                }
            }

            // During RACE_STATE 9, being more than 2 from LAST_START_GRID_POS pulls the entity
            // back to the grid X and Z at Y 1.
            if(
                BodkinBoatsClient.RACE_STATE == 9
                && CURRENT_BRS_TRIGGER == null
                && boatEntity.method_19538().method_1022(BodkinBoatsClient.LAST_START_GRID_POS) > 2
            )
            {
                CURRENT_BRS_TRIGGER = new BrsTrigger(
                        new class_2338(0, 0, 0),
                        1.0f,
                        new class_2338((int)BodkinBoatsClient.LAST_START_GRID_POS.field_1352, 1, (int)BodkinBoatsClient.LAST_START_GRID_POS.field_1350)
                );
                BRS_STATE = 0.0f;
                return BRS_STATE;
            }
            else if(
                (boatEntity.method_19538().field_1351 < globalRecoverY)
                && (BodkinBoatsClient.LAST_ON_ICE_POS.method_1028(0.0, 0.0, 0.0) > 1)
            )
            {
                // A LAST_ON_ICE_POS within 1 of the origin by method_1028 is treated as not yet
                // recorded, so no fall recovery starts.
                CURRENT_BRS_TRIGGER = new BrsTrigger(
                    new class_2338(0, 0, 0),
                        1.0f,
                    new class_2338((int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1352, (int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1351, (int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1350)
                );
                BRS_STATE = 0.0f;
                return BRS_STATE;
            }
            else
            {
                // The first trigger box containing the entity wins, so list order decides
                // overlaps. Each bound is centre ± scale/2.
                for(BrsTrigger trigger : brsTriggers)
                {
                    // Out of fluid the boat counts one block lower for the top edge
                    if(
                        boatEntity.method_19538().field_1352 >= trigger.getCenterX() - trigger.scale / 2
                            && boatEntity.method_19538().field_1352 <= trigger.getCenterX() + trigger.scale / 2
                            && boatEntity.method_19538().field_1351 >= trigger.getCenterY() - trigger.scale / 2
                            && (boatEntity.method_19538().field_1351 - (boatEntity.method_37908().method_8316(boatEntity.method_24515()).method_15769() ? 0 : 1)) <= trigger.getCenterY() + trigger.scale / 2
                            && boatEntity.method_19538().field_1350 >= trigger.getCenterZ() - trigger.scale / 2
                            && boatEntity.method_19538().field_1350 <= trigger.getCenterZ() + trigger.scale / 2
                    )
                    {
                        if(trigger.getTarget().equals(RECOVER_TARGET_SENTINEL))
                        {
                            // With no usable LAST_ON_ICE_POS, this recover trigger is skipped and
                            // later triggers in the list are still checked.
                            if(BodkinBoatsClient.LAST_ON_ICE_POS.method_1028(0.0, 0.0, 0.0) <= 1)
                            {
                                continue;
                            }

                            CURRENT_BRS_TRIGGER = new BrsTrigger(
                                trigger.getCenter(),
                                trigger.getScale(),
                                new class_2338((int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1352, (int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1351, (int)BodkinBoatsClient.LAST_ON_ICE_POS.field_1350)
                            );
                        }
                        else
                        {
                            CURRENT_BRS_TRIGGER = trigger;
                        }
                        // Restarting the ramp at 0 makes the next ticks rise through the full ramp
                        // before any movement.
                        BRS_STATE = 0.0f;
                        break;
                    }
                }
            }
        }

        return BRS_STATE;
    }

    /**
     * Unlike clear, this keeps the triggers, globalRecoverY and the per-id map.
     */
    public static void selfClear()
    {
        BRS_STATE = 0.0f;
        CURRENT_BRS_TRIGGER = null;
    }

    public static void clear()
    {
        BRS_STATE = 0.0f;
        CURRENT_BRS_TRIGGER = null;

        BRS_PER_BOAT_ID.clear();
        brsTriggers.clear();
        globalRecoverY = -999;
    }

    /**
     * Returns false without changing anything if a recovery is already running. Otherwise it uses
     * scale 1 around the origin, so a target Y of 0 lifts to 5.5 before pulling.
     */
    public static boolean applyBrsIfNotAlreadyDoingOne(class_2338 target)
    {
        if(CURRENT_BRS_TRIGGER != null)
        {
            return false;
        }

        CURRENT_BRS_TRIGGER = new BrsTrigger(
            new class_2338(0, 0, 0),
            1.0f,
                target
        );
        BRS_STATE = 0.0f;

        return true;
    }

    public static boolean doingBrs()
    {
        return CURRENT_BRS_TRIGGER != null;
    }

    /**
     * Recover triggers and targeted triggers are outlined in different colours. Only targeted
     * triggers also get an outline at their target.
     */
    public static void debugRenderBrsTriggers(WorldRenderContext worldRenderContext)
    {
        for(BrsTrigger trigger : brsTriggers)
        {
            boolean isRecoverTrigger = trigger.getTarget().equals(RECOVER_TARGET_SENTINEL);

            BodkinBoatsClient.renderBlockOutline(
                worldRenderContext,
                trigger.center,
                    isRecoverTrigger ? 0.1f : 0.6f,
                    isRecoverTrigger ? 0.6f : 0.6f,
                    isRecoverTrigger ? 0.6f : 0.1f,
                    trigger.scale
            );

            if(!isRecoverTrigger)
            {
                // Targets with Y 0 ignore height on arrival and are drawn with the call that takes
                // the extra 1024 and 0.1 arguments.
                if(trigger.getTargetY() == 0)
                {
                    BodkinBoatsClient.renderBlockOutline(
                            worldRenderContext,
                            trigger.target,
                            0.5f, 0.65f, 0.1f, 0.1f,
                            1024.0f,
                            0.1f
                    );
                }
                else
                {
                    BodkinBoatsClient.renderBlockOutline(
                            worldRenderContext,
                            trigger.target,
                            0.5f, 0.65f, 0.1f,
                            0.7f, 0.7f, 0.7f
                    );
                }
            }
        }
    }

    /**
     * Draws only for ids with a stored value above 0, so entities that were never ticked here draw
     * nothing.
     */
    public static void renderBrs(@NotNull class_1690 boatEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light)
    {
        if(!BRS_PER_BOAT_ID.containsKey(boatEntity.method_5628()))
        {
            return;
        }

        float brsState = BRS_PER_BOAT_ID.get(boatEntity.method_5628());
        if(brsState > 0.0f)
        {
            // Three pushes here are matched by the pops after the model, after its transform, and
            // at the very end. Adding a push without a pop would shift everything drawn later.
            matrixStack.method_22903();

            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180-yaw));

            matrixStack.method_22903();
            // A fresh class_4466 is built on every call purely as a model to render, and it is
            // never added to the world.
            class_4466 beeEntity = new class_4466(class_1299.field_20346, boatEntity.method_37908());
            beeEntity.field_6012 = 100;

            // The height comes from method_16439 of brsState with 10 and 2, so the model's offset
            // changes as the ramp progresses.
            matrixStack.method_22904(0.0, class_3532.method_16439(brsState, 10.0f, 2.0f), -0.25f);
            matrixStack.method_22905(0.8f, 0.8f, 0.8f);
            // The sine term keeps the tilt between -20 and 0 degrees as ROTATION advances.
            matrixStack.method_22907(class_7833.field_40714.rotationDegrees(-10.0f * (float)Math.sin(ClientPowerUpCollectableTracker.ROTATION * 2.0f * Math.PI / 180.0f) - 10.0f));
            class_4505 beeEntityRenderer = (class_4505)class_310.method_1551().method_1561().method_3953(beeEntity);
            matrixStack.method_22903();
            ((class_4495)beeEntityRenderer.method_4038()).method_22112(beeEntity, 0.0f, 0.0f, (float)(ClientPowerUpCollectableTracker.ROTATION * 0.5f * Math.PI / 180.0f), 0.0f, 0.0f);
            beeEntityRenderer.method_4054(beeEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
            matrixStack.method_22909();

            matrixStack.method_22909();

            // The thin box, scaled to 0.001 by 1.5 by 0.001, appears only once the ramp is almost
            // full.
            if(brsState >= 0.99f)
            {
                matrixStack.method_22903();
                matrixStack.method_46416(
                    0.0f,
                    0.8f,
                    -0.25f
                );
                matrixStack.method_22905(
                    0.001f,
                    1.5f,
                        0.001f
                );
                class_761.method_22983(
                        matrixStack,
                        vertexConsumerProvider.getBuffer(class_1921.method_23594()),
                        class_259.method_1077(),
                        0.0,
                        0.0,
                        0.0,
                        138f / 256f,
                        69f / 256f,
                        4f / 256f,
                        1.0f,
                        false
                );
                matrixStack.method_22909();
            }

            // Closes the push made before the yaw rotation.
            matrixStack.method_22909();
        }
    }

}
