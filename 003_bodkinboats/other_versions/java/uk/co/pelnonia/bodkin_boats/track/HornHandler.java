/*
 * Drives the client's boat horn once per tick. It sends a HonkPayload for key presses, records the
 * held state for the vehicle being ridden, fills or drains a bar for every tracked entity, and
 * plays the honk sound at those honking. init must run before tick, because tick uses the
 * registered key binding. State lives in static fields, with one HonkData per entity id in
 * HORN_PER_BOAT_ID; setHonk writes that map and getHonk reads it for a server player's boat.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3675;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.HonkPayload;

public class HornHandler{
    private static class_304 keyBinding;
    public static boolean HORN_KEY_PRESSED = false;
    /**
     * Keyed by entity id. setHonk creates the entries and nothing here removes them, so a boat's
     * bar persists across ticks.
     */
    public static Map<Integer, HonkData> HORN_PER_BOAT_ID = new ConcurrentHashMap<>();

    public static void init(){
        keyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bodkin_boats.use_horn",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            "category.bodkin_boats"
        ));
    }

    /**
     * The flag is cleared before the early returns for a missing world, player or vehicle, so it
     * is never left set from an earlier tick.
     */
    public static void tick(){
        HORN_KEY_PRESSED = false;

        class_638 world = class_310.method_1551().field_1687;
        if(world == null){
            return;
        }
        class_746 player = class_310.method_1551().field_1724;
        if(player == null){
            return;
        }

        class_1297 vehicle = player.method_5854();
        if(vehicle == null){ // not riding anything
            return;
        }

        // The bar is read before this tick's update, so the payloads carry the previous tick's
        // value.
        int honkBar = 0;
        if(HORN_PER_BOAT_ID.containsKey(vehicle.method_5628())){
            honkBar = HORN_PER_BOAT_ID.get(vehicle.method_5628()).honkBar;
        }

        // Sends one payload for each pending press the binding reports, so several presses within
        // one tick are not merged.
        while (keyBinding.method_1436()) {
            ClientPlayNetworking.send(new HonkPayload(true, honkBar));
        }

        if(keyBinding.method_1434()){ // pressed
            HORN_KEY_PRESSED = true;
        }
        setHonk(vehicle.method_5628(), HORN_KEY_PRESSED);

        // The held state is sent every tick while the bar is strictly between 380 and 420; filling
        // from 0 at 5 per tick, that is the 7 ticks where the value read is 385 to 415.
        if(honkBar > 380 && honkBar < 420) {
            ClientPlayNetworking.send(new HonkPayload(keyBinding.method_1434(), honkBar));
        }

        // update every horn's bar and produce a honk for each entity that is currently honking
        for (Map.Entry<Integer, HonkData> hornEntry : HORN_PER_BOAT_ID.entrySet()) {
            // Held horns fill by 5 per tick up to 1000. Released ones drain by 1 per tick when
            // RACE_STATE is 4 and by 2 otherwise, never below 0; at 2 per tick a full bar empties
            // in 500 ticks.
            if(hornEntry.getValue().honkPressed){
                hornEntry.getValue().honkBar = Math.min(1000, hornEntry.getValue().honkBar + 5);
            }
            else if (BodkinBoatsClient.RACE_STATE == 4) {
                hornEntry.getValue().honkBar = Math.max(0, hornEntry.getValue().honkBar - 1);
            }
            else{
                hornEntry.getValue().honkBar = Math.max(0, hornEntry.getValue().honkBar - 2);
            }

            if(hornEntry.getValue().honkPressed){
                class_1297 entity = world.method_8469(hornEntry.getKey());
                // The sound plays only for entities found in this world, and only when field_6012
                // is odd.
                if(entity != null && entity.field_6012 % 2 == 1){
                    entity.method_37908().method_8486(entity.method_23317(), entity.method_23318(), entity.method_23321(), BodkinBoats.HONK_SOUND, class_3419.field_15254, 5f, 1f, true);
                }
            }
        }
    }

    /**
     * @return true if we want our honk sound to play
     * */
    public static boolean setHonk(int vehicleId, boolean pressed){
        // Returns true only when the horn goes into pressed: pressed must be true, and the entry
        // must be new or not pressed before. tick ignores the result.
        boolean toRet = true;
        HonkData honkData;
        if(!HORN_PER_BOAT_ID.containsKey(vehicleId)){
            honkData = new HonkData();
            HornHandler.HORN_PER_BOAT_ID.put(vehicleId, honkData);
        }
        else{
            honkData = HORN_PER_BOAT_ID.get(vehicleId);
            if(honkData.honkPressed){
                toRet = false;
            }
        }
        honkData.honkPressed = pressed;
        return toRet && pressed;
    }

    /**
     * Checks the same static map for the server player's current vehicle. It reports false when
     * that vehicle is not a class_1690 or the boat has no entry.
     */
    public static boolean getHonk(class_3222 serverPlayerEntity){
        return serverPlayerEntity.method_5854() instanceof class_1690 boat && (HORN_PER_BOAT_ID.containsKey(boat.method_5628()) && HORN_PER_BOAT_ID.get(boat.method_5628()).honkPressed);
    }
}
