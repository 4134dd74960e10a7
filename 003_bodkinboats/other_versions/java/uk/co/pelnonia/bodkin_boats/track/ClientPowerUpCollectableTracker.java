/*
 * Keeps the client's list of power-up collectables, lets a boat pick one up, and draws them each
 * frame. add, remove and clear edit the shared static list. doCollectableChecking tests a boat
 * against that list; on a hit it equips a power-up in ClientEquippedPowerUpHandler, removes the
 * entry locally and sends the position to the server in a RemovePowerUpCollectablePayload. A
 * question-mark pickup starts a spin instead, and its outcome comes from determinePowerUpToGive,
 * which picks from pools set by RACE_STATE and the player's scoreboard position. Rendering
 * advances a shared ROTATION, which sets the angle passed to both renderers and drives the cycling
 * question-mark colour.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1301;
import net.minecraft.class_1634;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_5253;
import net.minecraft.class_746;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;

@Environment(EnvType.CLIENT)
public class ClientPowerUpCollectableTracker {
    /**
     * Shared by pickup and rendering; add keeps at most one entry per block position.
     */
    public static List<PowerUpCollectable> POWER_UP_COLLECTABLES = new ArrayList<>();
    /**
     * Advanced by one per render call and reset to 0 once above 36000; 36000 is a multiple of 360,
     * so the colour phase ROTATION % 360 does not jump at the reset.
     */
    public static float ROTATION = 0f;

    /**
     * Removing any entry at the same position first means re-adding a collectable replaces it
     * rather than duplicating it.
     */
    public static void add(PowerUpCollectable powerUpCollectable){
        remove(powerUpCollectable.pos);
        POWER_UP_COLLECTABLES.add(powerUpCollectable);
    }

    public static void remove(class_2338 blockPos){
        POWER_UP_COLLECTABLES.removeIf((x) -> x.getBlockPos().equals(blockPos));
    }

    public static void clear(){
        POWER_UP_COLLECTABLES.clear();
    }

    /**
     * Does nothing while a power-up is held or a question-mark spin is running, so a boat holds at
     * most one at a time; at most one collectable is taken per call.
     */
    public static void doCollectableChecking(class_1690 boat){
        if(
                ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == null &&
                        ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING == null &&
                        !POWER_UP_COLLECTABLES.isEmpty() &&
                        class_310.method_1551().field_1724 != null
        ){
            for(PowerUpCollectable powerUpCollectable : POWER_UP_COLLECTABLES){
                // Each axis of the boat's position must lie from 2 below to 3 above the
                // collectable's coordinate; for a getX() of 10 that is 8 to 13 inclusive, a window
                // offset toward the positive side.
                if(
                        boat.method_19538().field_1352 >= powerUpCollectable.getX() - 2 &&
                                boat.method_19538().field_1352 <= powerUpCollectable.getX() + 3 &&
                                boat.method_19538().field_1351 >= powerUpCollectable.getY() - 2 &&
                                boat.method_19538().field_1351 <= powerUpCollectable.getY() + 3 &&
                                boat.method_19538().field_1350 >= powerUpCollectable.getZ() - 2 &&
                                boat.method_19538().field_1350 <= powerUpCollectable.getZ() + 3
                ){
                    ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = PowerUpType.fromString(powerUpCollectable.type);

                    // A question mark is not kept as the equipped power-up: the slot is cleared
                    // and a spin starts instead, with its result fixed now by
                    // determinePowerUpToGive.
                    if(ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP.equals(PowerUpType.QUESTION_MARK)){
                        ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = null;
                        // start item cycle
                        ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ROT = 0f;
                        ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_SPEED = 15.01f;
                        ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING = determinePowerUpToGive();
                        // Fills every spin slot with a random type from the player's random
                        // source; these are separate from the result already stored in
                        // QUESTION_MARK_SPINNING.
                        for(int i = 0; i < ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ITEMS.length; ++i){
                            ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ITEMS[i] = PowerUpType.getRandom(class_310.method_1551().field_1724.method_59922());
                        }
                    }

                    boat.method_37908().method_8486(boat.method_23317(), boat.method_23318(), boat.method_23321(), class_3417.field_15197, class_3419.field_15254, 1.5f, 1.0f, true);
                    // Removal happens locally first and the server is then told the position, so
                    // the collectable disappears here without waiting for a reply.
                    remove(powerUpCollectable.pos);
                    ClientPlayNetworking.send(new RemovePowerUpCollectablePayload(powerUpCollectable.pos));
                    // remove has just changed the list being iterated, so continuing the for-each
                    // could make the ArrayList iterator throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }


    /**
     * Returns WIND_CHARGE unless RACE_STATE is 8, 10 or 0 and a player exists. Otherwise it builds
     * an array of candidates, some slots settled by their own random roll, and returns one slot at
     * random, so a type that appears twice has higher odds.
     */
    public static PowerUpType determinePowerUpToGive(){
        class_746 player = class_310.method_1551().field_1724;

        // if not in a race then give wind charge
        if(!(BodkinBoatsClient.RACE_STATE == 8 || BodkinBoatsClient.RACE_STATE == 10 || BodkinBoatsClient.RACE_STATE == 0) || player == null){
            return PowerUpType.WIND_CHARGE;
        }

        PowerUpType[] possiblePowerUps;
        // In state 8, slot two is BLAZE with chance 0.2, so BLAZE comes out 0.2 × 1/4 = 5% of the
        // time and TURTLE 20%.
        if(BodkinBoatsClient.RACE_STATE == 8) {
            possiblePowerUps = (new PowerUpType[]{PowerUpType.SHIELD, player.method_59922().method_43057() < 0.2f ? PowerUpType.BLAZE : PowerUpType.TURTLE, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL});
        }
        else if(BodkinBoatsClient.RACE_STATE == 10){
            // In state 10, FIREBALL has a fixed slot and also wins slot two 60% of the time, so
            // its chance is 1/4 + 0.6/4 = 40%.
            possiblePowerUps = (new PowerUpType[]{player.method_59922().method_43057() < 0.2f ? PowerUpType.BLAZE : PowerUpType.TURTLE, player.method_59922().method_43057() < 0.4f ? PowerUpType.GHOST : PowerUpType.FIREBALL, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL});
        }
        else{
            // Collects every vex within an unbounded box, used only so that VEX is offered when
            // none already exists in the world.
            final List<class_1634> vexesInWorld = player.method_37908().method_8390(class_1634.class, class_238.method_30048(class_243.field_1353, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE), class_1301.field_6155);
            int position = BbRacingScoreboard.getPosition(player.method_5667());
            final List<LatestCheckpointForPlayer> latestCheckpoints = BbRacingScoreboard.getLatestCheckpointForPlayerStream().toList();

            if(position == 1){
                possiblePowerUps = (new PowerUpType[]{PowerUpType.SHIELD, player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE, PowerUpType.WIND_CHARGE, PowerUpType.GHOST, PowerUpType.LEAD});
            }
            else if(position == BbRacingScoreboard.getMostRecentCheckpoints().size() && (latestCheckpoints.get(position - 1).checkpoint < latestCheckpoints.get(position - 2).checkpoint - 1 || latestCheckpoints.get(position - 1).lap < latestCheckpoints.get(position - 2).lap)){
                possiblePowerUps = (new PowerUpType[]{PowerUpType.WARP, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL, vexesInWorld.isEmpty() && player.method_59922().method_43057() < 0.3f ? PowerUpType.VEX : PowerUpType.WIND_CHARGE});
            }
            else if(position <= 3){
                // Positions up to 3, including a last place that is not far behind, get the
                // first-place pool plus FIREBALL.
                possiblePowerUps = (new PowerUpType[]{PowerUpType.SHIELD, player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL, PowerUpType.GHOST, PowerUpType.LEAD});
            }
            else {
                // Further back, VEX and GHOST each take their slot only on a 0.3 roll and
                // otherwise add another WIND_CHARGE, so WIND_CHARGE can fill up to three of the
                // seven slots.
                possiblePowerUps = (new PowerUpType[]{PowerUpType.SHIELD, player.method_59922().method_43057() < 0.3f ? PowerUpType.BLAZE : PowerUpType.TURTLE, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL, vexesInWorld.isEmpty() && player.method_59922().method_43057() < 0.3f ? PowerUpType.VEX : PowerUpType.WIND_CHARGE, player.method_59922().method_43057() < 0.3f ? PowerUpType.GHOST : PowerUpType.WIND_CHARGE, PowerUpType.LEAD});
            }
        }

        // The index is drawn with the array length as its bound, picking one slot per call.
        return possiblePowerUps[player.method_59922().method_43048(possiblePowerUps.length)];
    }


    /**
     * ROTATION advances even when there is no matrix stack and drawing is skipped.
     */
    public static void renderPowerUpCollectables(WorldRenderContext worldRenderContext){
        ROTATION += 1f;
        if(ROTATION > 36000f){
            ROTATION = 0f;
        }

        class_4587 matrixStack = worldRenderContext.matrixStack();
        if(matrixStack == null){
            return;
        }

        for(PowerUpCollectable collectable : POWER_UP_COLLECTABLES){
            PowerUpType powerUpType = PowerUpType.fromString(collectable.type);
            // Each collectable gets a freshly built item stack and has its band colour recomputed
            // on every call.
            BodkinBoatsClient.renderItem(worldRenderContext, collectable.pos, getPowerUpItemStack(powerUpType), 2.0f, ROTATION);
            int color = getPowerUpColor(powerUpType);
            BodkinBoatsClient.renderPowerUpBand(worldRenderContext, collectable.pos, color, ROTATION);
        }
    }

    /**
     * Builds a new stack from the type's item on each call and sets on it the components taken
     * from class_1802.field_8137.
     */
    private static class_1799 getPowerUpItemStack(PowerUpType powerUpType){
        class_1799 itemStack = new class_1799(powerUpType.getItem());
        itemStack.method_57365(class_1802.field_8137.method_57347());
        return itemStack;
    }

    /**
     * Question marks cycle through nine colours over 40 degrees of phase each, 360 in total; every
     * other type uses its fixed getColor.
     */
    private static int getPowerUpColor(PowerUpType powerUpType){
        int color;
        if(powerUpType.equals(PowerUpType.QUESTION_MARK)){
            float phase = ROTATION % 360f;
            int[] mcColors = {
                    0xFFFF0000,
                    0xFFFF7F00,
                    0xFFFFFF00,
                    0xFF7FFF00,
                    0xFF00FF00,
                    0xFF00FFFF,
                    0xFF0000FF,
                    0xFF8B00FF,
                    0xFFFF00FF
            };
            // each colour fades into the next over 40 degrees of rotation
            int segment = (int) (phase / 40f);
            // Example: a ROTATION of 125 gives phase 125, segment 3 and t = 5/40 = 0.125, so the
            // colour is one eighth of the way from mcColors[3] to mcColors[4].
            float t = phase % 40f / 40f;
            if (segment >= mcColors.length) {
                segment = 0;
            }
            int color1 = mcColors[segment];
            // The modulo makes the last segment fade back into the first, which closes the cycle.
            int color2 = mcColors[(segment + 1) % mcColors.length];

            color = class_5253.class_5254.method_48780(t, color1, color2);
        }
        else{
            color = powerUpType.getColor();
        }
        return color;
    }
}
