/*
 * Keeps the client's list of power-up collectables at block positions, draws each one spinning
 * with a coloured band, and gives one to the player when the boat enters it. add replaces any
 * entry already at the same position. doCollectableChecking sets
 * ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP, plays a sound, removes the entry locally and
 * sends a RemovePowerUpCollectablePayload. ROTATION is advanced here by renderPowerUpCollectables
 * and is also read by the power-up HUD.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;

@Environment(EnvType.CLIENT)
public class ClientPowerUpCollectableTracker {
    public static List<PowerUpCollectable> POWER_UP_COLLECTABLES = new ArrayList<>();

    /**
     * Rises by 1 on each world render and drops to 0 once it passes 36000, a multiple of 360, so
     * the spin only skips a single step when it wraps.
     */
    public static float ROTATION = 0;

    public static void add(PowerUpCollectable powerUpCollectable){
        // ensure that only one powerUpCollectable is allowed in each position
        remove(powerUpCollectable.pos);

        POWER_UP_COLLECTABLES.add(powerUpCollectable);
    }

    public static void remove(class_2338 blockPos){
        POWER_UP_COLLECTABLES.removeIf(x -> x.getBlockPos().equals(blockPos));
    }

    public static void clear(){
        POWER_UP_COLLECTABLES.clear();
    }

    public static void doCollectableChecking(class_1690 boat){
        // No pickup happens while a power-up is already held, so walking through more collectables
        // leaves them in place.
        if(
                ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP != null
                        || POWER_UP_COLLECTABLES.isEmpty()
                        || class_310.method_1551().field_1724 == null
        ){
            return;
        }

        for (PowerUpCollectable powerUpCollectable : POWER_UP_COLLECTABLES) {
            // The box runs from each coordinate minus 1 to that coordinate plus 2 on all three
            // axes; getX 10 accepts field_1352 from 9 to 12.
            if (
                    boat.method_19538().field_1352 >= powerUpCollectable.getX() - 1.0f
                            && boat.method_19538().field_1352 <= powerUpCollectable.getX() + 2.0f
                            && boat.method_19538().field_1351 >= powerUpCollectable.getY() - 1.0f
                            && boat.method_19538().field_1351 <= powerUpCollectable.getY() + 2.0f
                            && boat.method_19538().field_1350 >= powerUpCollectable.getZ() - 1.0f
                            && boat.method_19538().field_1350 <= powerUpCollectable.getZ() + 2.0f
            ) {
                // fromString throws for a type text it does not know, which aborts the check
                // before the entry is removed.
                ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = PowerUpType.fromString(powerUpCollectable.type);

                boat.method_37908().method_8486(
                        boat.method_23317(),
                        boat.method_23318(),
                        boat.method_23321(),
                        class_3417.field_15197,
                        class_3419.field_15254,
                        1.5f, 1.0f,
                        true
                );

                // Removing from the list inside the for-each loop is only safe because the break
                // right below ends the loop before the iterator is used again.
                remove(powerUpCollectable.pos);

                ClientPlayNetworking.send(new RemovePowerUpCollectablePayload(powerUpCollectable.pos));
                // At most one collectable is picked up per call.
                break;
            }
        }
    }

    public static void renderPowerUpCollectables(WorldRenderContext worldRenderContext) {
        ROTATION += 1.0f;
        if(ROTATION > 36000){ ROTATION = 0; }

        class_4587 matrixStack = worldRenderContext.matrixStack();
        // Without a matrix stack nothing is drawn, but ROTATION has already advanced for this
        // frame.
        if(matrixStack == null){ return; }

        for(PowerUpCollectable collectable : POWER_UP_COLLECTABLES){
            // The cyan outline is drawn only while method_3958() returns true.
            if(class_310.method_1551().method_1561().method_3958()){
                BodkinBoatsClient.renderBlockOutline(worldRenderContext, collectable.pos, 0, 1, 1, 1);
            }

            PowerUpType powerUpType = PowerUpType.fromString(collectable.type);
            BodkinBoatsClient.renderItem(worldRenderContext, collectable.pos, powerUpType.getItem(), 2f, ROTATION);
            BodkinBoatsClient.renderPowerUpBand(worldRenderContext, collectable.pos, powerUpType.getColor(), ROTATION);
        }
    }
}
