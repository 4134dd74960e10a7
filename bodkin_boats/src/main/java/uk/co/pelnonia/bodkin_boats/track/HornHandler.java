/*
 * Tracks horn use per vehicle entity id on the client. tick reads the horn key, marks the ridden
 * vehicle as honking for four ticks after each press, sends HonkPayload updates, and raises or
 * drains every vehicle's honkBar. HORN_PER_BOAT_ID is the shared state, written through setHonk
 * and tick and read by getHonk and getHonkData, which look up the class_1690 a class_3222 rides.
 * init must run before tick, which reads the binding it registers.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

public class HornHandler {
    private static class_304 keyBinding;

    public static boolean HORN_KEY_PRESSED = false;
    /**
     * Each press resets this to 4 and tick lowers it once per call, so one press keeps the vehicle
     * marked as honking for four ticks.
     */
    public static int HORN_KEY_PRESSED_COUNTER = 0;
    public static Map<Integer, HonkData> HORN_PER_BOAT_ID = new ConcurrentHashMap<>();
    /**
     * Lets a honk be ended on the vehicle just left after dismounting; -1 before any vehicle is
     * ridden.
     */
    private static int lastVehicleId = -1;

    public static void init() {
        keyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bodkin_boats.use_horn",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            "category.bodkin_boats"
        ));
    }

    public static void tick(){
        HORN_KEY_PRESSED = false;

        class_638 world = class_310.method_1551().field_1687;

        if(world == null) return;

        class_746 player = class_310.method_1551().field_1724;

        if(player == null) return;

        class_1297 vehicle = player.method_5854();

        if(vehicle == null) {
            // Ends a honk that was running at dismount; setHonk creates the entry if it is
            // missing, so the get on the next line finds it. Zeroing the counter means this sends
            // only once.
            if(HORN_KEY_PRESSED_COUNTER > 0){
                HORN_KEY_PRESSED_COUNTER = 0;
                setHonk(lastVehicleId, false);
                ClientPlayNetworking.send(new HonkPayload(false, HORN_PER_BOAT_ID.get(lastVehicleId).honkBar));
            }
            return;
        }
        lastVehicleId = vehicle.method_5628();

        int honkBar = 0;
        if(HORN_PER_BOAT_ID.containsKey(vehicle.method_5628())){
            HonkData honkData = HORN_PER_BOAT_ID.get(vehicle.method_5628());
            honkBar = honkData.honkBar;
        }

        // Sent before this tick's key check and bar update, so a running honk reports true with
        // the bar value from the previous tick.
        if(HORN_KEY_PRESSED_COUNTER > 0){
            ClientPlayNetworking.send(new HonkPayload(true, honkBar));
        }

        if(keyBinding.method_1434()){
            HORN_KEY_PRESSED = true;
            HORN_KEY_PRESSED_COUNTER = 4;
        }

        setHonk(vehicle.method_5628(), HornHandler.HORN_KEY_PRESSED_COUNTER > 0);

        if(HORN_KEY_PRESSED_COUNTER > 0){
            HORN_KEY_PRESSED_COUNTER -= 1;

            // Reaching zero sends a single release message.
            if(HORN_KEY_PRESSED_COUNTER == 0){
                ClientPlayNetworking.send(new HonkPayload(false, honkBar));
            }
        }

        // While the bar lies strictly between 380 and 420, an extra update is sent every tick.
        if(honkBar > 380 && honkBar < 420){
            ClientPlayNetworking.send(new HonkPayload(HornHandler.HORN_KEY_PRESSED_COUNTER > 0, honkBar));
        }

        try {
            // The bar rises by 5 per tick while pressed, capped at 1000, and falls by 2 per tick,
            // or by 1 in race state 4, floored at 0. Example: four pressed ticks take 0 to 20,
            // which drains in 10 ticks outside state 4.
            for(Map.Entry<Integer, HonkData> hornEntry: HORN_PER_BOAT_ID.entrySet()){
                if(hornEntry.getValue().honkPressed){
                    hornEntry.getValue().honkBar = Math.min(1000, hornEntry.getValue().honkBar + 5);
                }
                else{
                    if(BodkinBoatsClient.RACE_STATE == 4){
                        hornEntry.getValue().honkBar = Math.max(0, hornEntry.getValue().honkBar - 1);
                    }
                    else{
                        hornEntry.getValue().honkBar = Math.max(0, hornEntry.getValue().honkBar - 2);
                    }

                }

                if(hornEntry.getValue().honkPressed) {
                    class_1297 entity = world.method_8469(hornEntry.getKey());

                    // The sound plays only on ticks when the entity's field_6012 is odd.
                    if (entity != null && entity.field_6012 % 2 == 1) {
                        entity.method_37908().method_8486(
                            entity.method_23317(), entity.method_23318(), entity.method_23321(),
                            BodkinBoats.HONK_SOUND, class_3419.field_15254,
                            5f, 1.0f,
                            true
                        );
                    }
                }
            }
        }
        catch (Exception ignored){

        }
    }

    /**
     * Creates an entry on first use. Returns true only for a fresh press: pressed is true and the
     * entry was not already marked pressed.
     */
    public static boolean setHonk(int vehicleId, boolean pressed){
        boolean toRet = true;

        HonkData honkData;

        if(!HORN_PER_BOAT_ID.containsKey(vehicleId)){
            honkData = new HonkData();
            HORN_PER_BOAT_ID.put(vehicleId, honkData);
        }
        else {
            honkData = HORN_PER_BOAT_ID.get(vehicleId);
            if(honkData.honkPressed){
                toRet = false;
            }
        }

        honkData.honkPressed = pressed;

        return toRet && pressed;
    }

    /**
     * True only when the player rides a class_1690 that has an entry with honkPressed set.
     */
    public static boolean getHonk(class_3222 serverPlayerEntity){
        return (
            serverPlayerEntity.method_5854() instanceof class_1690 boat
                &&
            (
                HORN_PER_BOAT_ID.containsKey(boat.method_5628())
                &&
                HORN_PER_BOAT_ID.get(boat.method_5628()).honkPressed
            )
        );
    }

    /**
     * Null when the player rides no class_1690 or that vehicle has no entry.
     */
    public static HonkData getHonkData(class_3222 serverPlayerEntity){
        if(serverPlayerEntity.method_5854() instanceof class_1690 boat){
            return HORN_PER_BOAT_ID.getOrDefault(boat.method_5628(), null);
        }
        return null;
    }
}
