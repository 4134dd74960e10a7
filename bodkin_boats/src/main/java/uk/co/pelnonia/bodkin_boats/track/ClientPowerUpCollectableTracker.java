/*
 * Keeps a client-side list of power-up collectables, detects when the player's boat reaches one,
 * and draws them. doCollectableChecking first looks for a listed collectable in range, then for a
 * qualifying nearby entity. Either hit calls equipPowerUp, reports the pickup to the server
 * through RemovePowerUpCollectablePayload, and stops. equipPowerUp writes into
 * ClientEquippedPowerUpHandler's static fields, and for QUESTION_MARK starts a spin whose reward
 * comes from determinePowerUpToGive, which picks from pools that depend on race state and
 * scoreboard position. Rendering shares the static ROTATION counter for item spin, band rotation
 * and the QUESTION_MARK colour cycle.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1634;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5253;
import net.minecraft.class_638;
import net.minecraft.class_746;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;

@Environment(EnvType.CLIENT)
public class ClientPowerUpCollectableTracker {
    /**
     * Holds at most one entry per block position, because add removes any entry at the same pos
     * before appending; the render loop iterates this same list.
     */
    public static List<PowerUpCollectable> POWER_UP_COLLECTABLES = new ArrayList<>();
    /**
     * Counter raised by one on each renderPowerUpCollectables call and reset to 0 once it passes
     * 36000; its value modulo 360 sets the QUESTION_MARK colour phase.
     */
    public static float ROTATION = 0;

    public static void add(PowerUpCollectable powerUpCollectable){
        remove(powerUpCollectable.pos);
        POWER_UP_COLLECTABLES.add(powerUpCollectable);
    }

    /**
     * Matches on getBlockPos equality, so every entry at that position goes; a position with no
     * entry leaves the list unchanged.
     */
    public static void remove(class_2338 blockPos){
        POWER_UP_COLLECTABLES.removeIf(x -> x.getBlockPos().equals(blockPos));
    }

    public static void clear(){
        POWER_UP_COLLECTABLES.clear();
    }

    /**
     * Does nothing while a power-up is equipped, while a question-mark spin is running, or with no
     * local player, so no second pickup can happen while one is held or still spinning.
     */
    public static void doCollectableChecking(class_1690 boat){

        if(
            ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == null
            &&
            ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING == null
            &&
            class_310.method_1551().field_1724 != null
        ){
            // The origin value is only a placeholder; it is read only when shouldRemove is set,
            // which always assigns it first.
            boolean shouldRemove = false;
            class_2338 posToRemove = new class_2338(0, 0, 0);

            for(PowerUpCollectable powerUpCollectable: POWER_UP_COLLECTABLES){
                // The pickup box is asymmetric, reaching from 2 below to 3 above the collectable
                // on each axis. For a collectable at x=10, a boat x from 8 to 13 inclusive passes.
                if(
                    boat.method_19538().field_1352 >= powerUpCollectable.getX()-2 &&
                    boat.method_19538().field_1352 <= powerUpCollectable.getX()+3 &&
                    boat.method_19538().field_1351 >= powerUpCollectable.getY()-2 &&
                    boat.method_19538().field_1351 <= powerUpCollectable.getY()+3 &&
                    boat.method_19538().field_1350 >= powerUpCollectable.getZ()-2 &&
                    boat.method_19538().field_1350 <= powerUpCollectable.getZ()+3
                ){
                    equipPowerUp(PowerUpType.fromString(powerUpCollectable.type), boat);

                    posToRemove = powerUpCollectable.pos;
                    shouldRemove = true;
                    // Only the first match in list order is taken, and removal waits until after
                    // the loop so the list is not changed while it is being iterated.
                    break;
                }
            }


            if(shouldRemove) {
                remove(posToRemove);
                // The two send calls differ in which field carries data: this one sends the block
                // position with 0, the one below sends the origin with an entity id.
                ClientPlayNetworking.send(new RemovePowerUpCollectablePayload(posToRemove, 0));
                // Returning here gives listed collectables priority over the entity scan below.
                return;
            }

            class_1297 entityToRemove = null;

            // Second source of pickups: entities near the boat, found with the boat's method_5829
            // box after method_1014(1.0D).
            for(class_1297 entity: boat.method_37908().method_8335(boat, boat.method_5829().method_1014(1.0D))){
                // Only a class_1688 whose method_7519 value is in tag class_3481.field_15503
                // qualifies, and it always gives QUESTION_MARK, so the real reward goes through
                // the spin.
                if (entity instanceof class_1688 abstractMinecartEntity && abstractMinecartEntity.method_7519().method_26164(class_3481.field_15503)) {
                    equipPowerUp(PowerUpType.QUESTION_MARK, boat);

                    entityToRemove = entity;
                    shouldRemove = true;
                    break;
                }
            }

            if(shouldRemove) {
                assert entityToRemove != null;
                // The entity is not removed on the client; only its id is sent, with the origin in
                // place of a collectable position.
                ClientPlayNetworking.send(new RemovePowerUpCollectablePayload(new class_2338(0, 0, 0), entityToRemove.method_5628()));
                return;
            }
        }
    }

    /**
     * Any type but QUESTION_MARK is equipped directly. QUESTION_MARK leaves the equipped slot null
     * and starts a spin at rotation 0 and speed 15.01, fills every QUESTION_MARK_SPIN_ITEMS slot
     * with a random type, and fixes the reward up front.
     */
    static void equipPowerUp(PowerUpType powerUpType, class_1690 boat){
        ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = powerUpType;

        if(ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP.equals(PowerUpType.QUESTION_MARK)){
            ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = null;
            ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ROT = 0;
            ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_SPEED = 15.01f;
            // Because QUESTION_MARK_SPINNING becomes non-null here, doCollectableChecking refuses
            // further pickups until it is cleared.
            ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING = determinePowerUpToGive();

            for(int i=0; i < ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ITEMS.length; i++) {
                assert class_310.method_1551().field_1724 != null;
                ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ITEMS[i] = PowerUpType.getRandom(class_310.method_1551().field_1724.method_59922());
            }
        }

        // Plays class_3417.field_15197 at the boat's coordinates in both branches.
        boat.method_37908().method_8486(
            boat.method_23317(), boat.method_23318(), boat.method_23321(),
            class_3417.field_15197, class_3419.field_15254,
            1.5f, 1.0f,
            true
        );
    }

    /**
     * Outside race states 8, 10 and 0, or with no local player, the result is always WIND_CHARGE.
     * Otherwise a pool is built and one slot is picked uniformly, so a type that appears twice,
     * including a failed roll falling back to WIND_CHARGE, has proportionally higher odds.
     */
    public static PowerUpType determinePowerUpToGive(){
        class_746 player = class_310.method_1551().field_1724;

        if ((BodkinBoatsClient.RACE_STATE == 8 || BodkinBoatsClient.RACE_STATE == 10 || BodkinBoatsClient.RACE_STATE == 0) && player != null) {

            PowerUpType[] pool;

            // In state 8, a roll below 0.2 makes the second slot BLAZE; otherwise it is TURTLE.
            if(BodkinBoatsClient.RACE_STATE == 8){
                pool = new PowerUpType[]{
                     PowerUpType.SHIELD,
                     player.method_59922().method_43057() < 0.2f ? PowerUpType.BLAZE : PowerUpType.TURTLE,
                     PowerUpType.WIND_CHARGE,
                     PowerUpType.FIREBALL
                };
            }
            else if(BodkinBoatsClient.RACE_STATE == 10){
                pool = new PowerUpType[]{
                     player.method_59922().method_43057() < 0.2f ? PowerUpType.BLAZE : PowerUpType.TURTLE,
                     player.method_59922().method_43057() < 0.4f ? PowerUpType.GHOST : PowerUpType.FIREBALL,
                     PowerUpType.WIND_CHARGE,
                     PowerUpType.FIREBALL
                };
            }
            else {
                // Lists class_1634 entities in a box built from class_243.field_1353 with
                // Double.MAX_VALUE extents; VEX is offered only when this list is empty.
                List<class_1634> vexesInWorld = player.method_37908().method_8390(class_1634.class, class_238.method_30048(class_243.field_1353, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE), class_1301.field_6155);

                int position = BbRacingScoreboard.getPosition(player.method_5667());

                // Indexing below assumes this list is ordered by race position, with index
                // position-1 holding the player.
                List<LatestCheckpointForPlayer> latestCheckpoints = BbRacingScoreboard.getLatestCheckpointForPlayerStream().toList();

                //Leading
                if(position == 1) {
                    // The leader's pool has no FIREBALL or VEX, and its last slot is LEAD on a
                    // roll below 0.4.
                    pool = new PowerUpType[]{
                         PowerUpType.SHIELD,
                         player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE,
                         PowerUpType.WIND_CHARGE,
                         PowerUpType.GHOST,
                         player.method_59922().method_43057() < 0.4f ? PowerUpType.LEAD : PowerUpType.WIND_CHARGE
                    };
                }
                //Backmarker
                else if(position == BbRacingScoreboard.getMostRecentCheckpoints().size() && (
                    latestCheckpoints.get(position - 1).checkpoint < latestCheckpoints.get(position - 2).checkpoint-1 ||
                    latestCheckpoints.get(position - 1).lap < latestCheckpoints.get(position - 2).lap
                )) {
                    // Reached when the player is last by the count of getMostRecentCheckpoints and
                    // trails the place ahead by more than one checkpoint or by a lap. Position 1
                    // is caught earlier, so index position-2 is never negative. Example: 4th of 4
                    // at checkpoint 3 while 3rd is at 5 gives 3 < 4, a backmarker.
                    pool = new PowerUpType[]{
                         PowerUpType.WARP,
                         PowerUpType.WIND_CHARGE,
                         PowerUpType.FIREBALL,
                         vexesInWorld.isEmpty() && player.method_59922().method_43057() < 0.3f ? PowerUpType.VEX : PowerUpType.WIND_CHARGE
                     };
                }
                else if(position <= 3){
                    // Positions 2 and 3, plus a last place that is close behind, get the leader's
                    // pool with FIREBALL added.
                    pool = new PowerUpType[]{
                         PowerUpType.SHIELD,
                         player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE,
                         PowerUpType.WIND_CHARGE,
                         PowerUpType.FIREBALL,
                         PowerUpType.GHOST,
                         player.method_59922().method_43057() < 0.4f ? PowerUpType.LEAD : PowerUpType.WIND_CHARGE,
                     };
                }
                else {
                    // The widest pool, seven slots; if every roll fails, four of the seven are
                    // WIND_CHARGE.
                    pool = new PowerUpType[]{
                         PowerUpType.SHIELD,
                         player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE,
                         PowerUpType.WIND_CHARGE,
                         PowerUpType.FIREBALL,
                         vexesInWorld.isEmpty() && player.method_59922().method_43057() < 0.3f ? PowerUpType.VEX : PowerUpType.WIND_CHARGE,
                         player.method_59922().method_43057() < 0.3f ? PowerUpType.GHOST : PowerUpType.WIND_CHARGE,
                         player.method_59922().method_43057() < 0.4f ? PowerUpType.LEAD : PowerUpType.WIND_CHARGE,
                     };
                }
            }


            // method_43048(pool.length) supplies the random index into the pool.
            return pool[player.method_59922().method_43048(pool.length)];
        }
        else{
            return PowerUpType.WIND_CHARGE;
        }
    }

    /**
     * ROTATION advances before any early return, so it moves even on passes that draw nothing.
     */
    public static void renderPowerUpCollectables(WorldRenderContext worldRenderContext){
        ROTATION += 1;
        if(ROTATION > 36000){ROTATION = 0;}

        class_4587 matrixStack = worldRenderContext.matrixStack();

        if(matrixStack == null){
            return;
        }

        // The loop reads the live static list; if add, remove or clear changes it mid-loop, the
        // rest of this pass is skipped rather than breaking the render.
        try {
            for (PowerUpCollectable collectable : POWER_UP_COLLECTABLES) {
                PowerUpType powerUpType;

                powerUpType = PowerUpType.fromString(collectable.type);

                // Each collectable is drawn at method_46558 of its block position, with
                // subtractCamera true.
                renderPowerUpCollectable(
                    worldRenderContext,
                    powerUpType,
                    collectable.pos.method_46558(),
                    true
                );
            }
        }
        catch (ConcurrentModificationException ignored){

        }
    }

    /**
     * Throws NullPointerException when the context has no matrix stack or world.
     */
    public static void renderPowerUpCollectable(WorldRenderContext worldRenderContext, PowerUpType powerUpType, class_243 pos, boolean subtractCamera) {
        class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
        class_4597 vertexConsumerProvider = worldRenderContext.consumers();
        class_638 clientWorld = Objects.requireNonNull(worldRenderContext.world());

        renderPowerUpCollectable(
            matrixStack,
            vertexConsumerProvider,
            clientWorld,
            powerUpType,
            pos,
            subtractCamera
        );
    }

    /**
     * Draws the item with argument 2f, then the colour band; both take the shared ROTATION.
     */
    public static void renderPowerUpCollectable(class_4587 matrixStack, class_4597 vertexConsumerProvider, class_638 clientWorld, PowerUpType powerUpType, class_243 pos, boolean subtractCamera) {
        BodkinBoatsClient.renderItem(
            matrixStack, vertexConsumerProvider,
            clientWorld,
            pos,
            getPowerUpItemStack(powerUpType),
            2f,
            ROTATION,
            subtractCamera
        );
        
        int color = getPowerUpColor(powerUpType);
        BodkinBoatsClient.renderPowerUpBand(matrixStack, vertexConsumerProvider, pos, color, ROTATION, subtractCamera);
    }

    private static class_1799 getPowerUpItemStack(PowerUpType powerUpType){
        class_1799 itemStack = new class_1799(powerUpType.getItem());
        itemStack.method_57365(class_1802.field_8137.method_57347());
        return itemStack;
    }

    /**
     * QUESTION_MARK cycles through nine colours, each segment 40 wide, so the nine span 360;
     * method_48780 blends two neighbours by fraction t. Example: ROTATION 100 gives segment 2 and
     * t 0.5. Other types use getColor.
     */
    private static int getPowerUpColor(PowerUpType powerUpType){
        int color;
        if(powerUpType.equals(PowerUpType.QUESTION_MARK)){
            float phase = ROTATION % 360;
            int[] colors = { 0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF7FFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8B00FF, 0xFFFF00FF };
            int segment = (int) (phase / 40);
            float t = (phase % 40) / 40.0f;

            // Ensure segment is within bounds
            if (segment >= colors.length) segment = 0;

            int color1 = colors[segment];
            // Index 8 pairs with index 0, so the cycle closes: phase 350 gives segment 8 and t
            // 0.75, blending toward the first colour.
            int color2 = colors[(segment + 1) % colors.length];

            color = class_5253.class_5254.method_48780(t, color1, color2);
        }
        else{
            color = powerUpType.getColor();
        }
        return color;
    }
}
