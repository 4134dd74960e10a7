/*
 * Tracks the single power-up the local player holds, draws it in a strip at the top of the screen,
 * and spends it when the registered key is pressed. init must run before render or tick, because
 * both read keyBinding. ClientPowerUpCollectableTracker sets EQUIPPED_POWER_UP on pickup. render
 * clears it whenever the player is not riding a class_1690, and usePowerUp clears it after sending
 * a UsedPowerUpPayload. tick handles every queued key press, but only the first one finds a
 * power-up to spend.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;

public class ClientEquippedPowerUpHandler {
    /**
     * Null means nothing is held; ClientPowerUpCollectableTracker refuses any pickup while this is
     * non-null.
     */
    public static PowerUpType EQUIPPED_POWER_UP;

    private static class_304 keyBinding = null;

    public static final class_2960 POWER_UP_UI_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/power_up_ui_bg.png");

    static {
        EQUIPPED_POWER_UP = null;
    }

    public static void init(){
        // Enter is only the default key; the key is registered under the mod's own category.
        keyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bodkin_boats.use_power_up",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_ENTER,
                "category.bodkin_boats"
        ));
    }

    public static void render(class_332 context){
        class_746 player = class_310.method_1551().field_1724;
        // Leaving the vehicle, or having no player, drops the held power-up, so it cannot be kept
        // for later.
        if(player == null || !(player.method_49694() instanceof class_1690 boatEntity)){
            EQUIPPED_POWER_UP = null;
            return;
        }

        if(EQUIPPED_POWER_UP != null){
            int bgWidth = 150;
            int itemOffset = 100;

            RenderSystem.enableBlend();
            // The 150 by 21 background is centred at the top of the screen: x = width/2 - 75, so a
            // 400-wide screen draws it from x 125.
            context.method_25290(POWER_UP_UI_BG, (int)(context.method_51421()/2f) - (int)(bgWidth/2f), 0, 0, 0, bgWidth, 21, bgWidth, 21);

            // left item
            context.method_51448().method_22903(); // start render item
            // The left icon is centred itemOffset/2 = 50 to the left of the middle; the right icon
            // below uses the same offset to the right.
            context.method_51448().method_46416((int)(context.method_51421()/2f) - (int)(itemOffset/2f), 0, 0); // center on x

            // Apply specific translation for the item to fit in the UI window.
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2.0f));

            // Moves the icon 8 left and 2 down, and back along z by 140 for item field_8255 (used
            // by SHIELD) or by 150 for every other item.
            context.method_51448().method_46416(-8, 2, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140 : -150);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51448().method_22909(); // end render item


            // right item
            context.method_51448().method_22903(); // start render item
            context.method_51448().method_46416((int)(context.method_51421()/2f) + (int)(itemOffset/2f), 0, 0); // center on x

            // Apply specific translation for the item to fit in the UI window.
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2.0f));

            context.method_51448().method_46416(-8, 2, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140 : -150);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);

            context.method_51448().method_22909(); // end render item

            // The name is centred by subtracting half the width that method_1727 measures for it,
            // drawn at y 5 in the type's own colour.
            context.method_51439(
                    class_310.method_1551().field_1772,
                    class_2561.method_30163(EQUIPPED_POWER_UP.toString()),
                    (int)(context.method_51421()/2f) - (int)(class_310.method_1551().field_1772.method_1727(EQUIPPED_POWER_UP.toString())/2f),
                    5,
                    EQUIPPED_POWER_UP.getColor(),
                    false
            );

            // If translating the key's name returns the key unchanged, there is no translation, so
            // the label falls back to the text from method_10858(32); an empty result leaves the
            // untranslated key in place.
            String keyNameTranslationKey = keyBinding.method_1428();
            String keyName = class_2561.method_43471(keyNameTranslationKey).getString();
            if (Objects.equals(keyNameTranslationKey, keyName)) {
                // no translation available, fall back to the bound key's display text
                String boundKeyName = keyBinding.method_16007().method_10858(32);
                if (!Objects.equals(boundKeyName, "")) {
                    keyName = boundKeyName;
                }
            }

            class_2561 keyTxt = class_2561.method_30163("Press " + keyName + " to use");
            context.method_51448().method_22903();
            // Translate to the centre at y 14, then halve the scale; the x of minus half the
            // measured width is in scaled units, so the half-size text stays centred.
            context.method_51448().method_46416(context.method_51421()/2f, 14, 0);
            context.method_51448().method_22905(0.5f, 0.5f, 0.5f);
            context.method_51439(
                    class_310.method_1551().field_1772,
                    keyTxt,
                    -(int)(class_310.method_1551().field_1772.method_27525(keyTxt)/2.0f),
                    0,
                    0xffffff,
                    false
            );
            context.method_51448().method_22909();
        }
    }

    public static void tick(class_1690 boat){
        // method_1436 is polled until it returns false, which consumes every press queued since
        // the last tick.
        while (keyBinding.method_1436()) {
            usePowerUp(boat);
        }
    }

    /**
     * WIND_CHARGE acts locally before the server is told: field_1352 and field_1350 of the
     * velocity are multiplied by 1.2 and field_1351 gains 0.5, so (1, 0, 0.5) becomes (1.2, 0.5,
     * 0.6); the other types only send the payload.
     */
    public static void usePowerUp(class_1690 boat){
        if(EQUIPPED_POWER_UP == null){
            return;
        }

        if(EQUIPPED_POWER_UP == PowerUpType.WIND_CHARGE){
            boat.method_18800(
                    boat.method_18798().field_1352 * 1.2f,
                    boat.method_18798().field_1351 + 0.5,
                    boat.method_18798().field_1350 * 1.2f
            );
        }

        // Position and velocity are read after the boost, so the payload carries the boosted
        // velocity; clearing afterwards makes a second call in the same tick return early.
        ClientPlayNetworking.send(new UsedPowerUpPayload(EQUIPPED_POWER_UP.toString(), boat.method_19538().method_46409(), boat.method_18798().method_46409(), boat.method_36454()));
        EQUIPPED_POWER_UP = null;
    }
}
