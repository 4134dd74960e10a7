/*
 * Client-side handling of the power-up a player holds while riding a class_1690. A spinning wheel
 * chooses a power-up, the HUD draws either that wheel or the equipped item, and world rendering
 * draws a lock-on marker or an aiming line. All state lives in public static fields, and this
 * class never starts a spin itself. tick advances a wheel once its fields are set, equips the
 * result, turns key presses into usePowerUp calls and recomputes the locked target, which
 * renderWorld then draws. usePowerUp sends a UsedPowerUpPayload and clears the equipped power-up.
 * init must run before tick or renderGui touch the key binding.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1481;
import net.minecraft.class_1531;
import net.minecraft.class_1545;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;
import uk.co.pelnonia.bodkin_boats.race_results.RaceResultsOverlay;

public class ClientEquippedPowerUpHandler {
    /**
     * The power-up that is ready to use; null means none. usePowerUp and renderGui clear it, and
     * tick fills it from the wheel.
     */
    public static PowerUpType EQUIPPED_POWER_UP = null;
    /**
     * The power-up the running wheel will land on; non-null means the wheel is spinning and is
     * drawn instead of the equipped item.
     */
    public static PowerUpType QUESTION_MARK_SPINNING = null;
    /**
     * Accumulated wheel angle in degrees; it grows by QUESTION_MARK_SPIN_SPEED each tick and is
     * never wrapped, so readers take it modulo 360 or 40.
     */
    public static float QUESTION_MARK_SPIN_ROT = 0f;
    /**
     * Degrees added to the wheel angle per tick; tick lowers it each tick until it reaches zero or
     * below.
     */
    public static float QUESTION_MARK_SPIN_SPEED = 0f;

    /**
     * The nine power-ups drawn on the wheel, one per 40-degree slot; every entry must be non-null
     * while the wheel spins, because renderGui calls getItem on each.
     */
    public static PowerUpType[] QUESTION_MARK_SPIN_ITEMS = new PowerUpType[9];

    /**
     * Set only by init; tick and renderGui dereference it, so they must not run before init.
     */
    private static class_304 keyBinding;

    public static void init() {
        // Registers the binding through Fabric with default key code 257 of type field_1668 under
        // the mod's own category.
        keyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bodkin_boats.use_power_up",
                class_3675.class_307.field_1668,
                257,
                "category.bodkin_boats"
        )
        );
    }

    /**
     * Texture behind the equipped-item bar: 150 by 21 pixels, drawn at the top centre.
     */
    public static final class_2960 POWER_UP_UI_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/power_up_ui_bg.png");
    /**
     * Texture behind the wheel: 256 by 256 pixels, rotated with the wheel.
     */
    public static final class_2960 QUESTION_MARK_SPINNING_UI_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/question_mark_spinning_ui_bg.png");

    /**
     * Draws one HUD frame. It shows the wheel while QUESTION_MARK_SPINNING is set, otherwise the
     * equipped power-up bar. It returns early, without touching state, while the client option
     * field_1842 is set or race results are shown.
     */
    public static void renderGui(class_332 context, class_746 player) {
        if(class_310.method_1551().field_1690.field_1842) {
            return;
        }

        // Either results list being non-empty hides this HUD so it does not overlap
        // RaceResultsOverlay.
        if(
                (RaceResultsOverlay.PLAYERS != null && !RaceResultsOverlay.PLAYERS.isEmpty()) ||
                        (RaceResultsOverlay.SEASON_STANDINGS != null && !RaceResultsOverlay.SEASON_STANDINGS.isEmpty())
        ){
            return;
        }

        // This check sits after the early returns, so leaving the class_1690 forfeits both the
        // equipped power-up and a running wheel, but only on a frame where the HUD would have been
        // drawn.
        if(!(player != null && player.method_49694() instanceof class_1690)) {
            EQUIPPED_POWER_UP = null;
            QUESTION_MARK_SPINNING = null;
            return;
        }

        if(QUESTION_MARK_SPINNING != null){
            int size = 256;

            context.method_51448().method_22903();

            // The pivot sits 65 pixels above the top edge; with a 128-pixel radius only the part
            // down to y = 63 reaches the screen.
            context.method_51448().method_46416((int)(context.method_51421() / 2f), -65, 0);

            // The whole wheel, background and slots, turns by the accumulated angle.
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(QUESTION_MARK_SPIN_ROT));

            // Shifts by half the texture so the 256-pixel background is centred on the pivot.
            context.method_51448().method_46416(-(int)(size / 2f), -(int)(size / 2f), 0);

            RenderSystem.enableBlend();
            context.method_25290(QUESTION_MARK_SPINNING_UI_BG, 0, 0, 0, 0, size, size, size, size);

            // Each slot pushes its own matrix and pops it at the end of the loop body, leaving the
            // wheel's matrix unchanged for the next slot.
            for(int i=0; i<9; i++){
                PowerUpType powerUpType = QUESTION_MARK_SPIN_ITEMS[i];

                context.method_51448().method_22903();

                // Moves back to the wheel centre, because the previous translate put the origin at
                // the texture's corner.
                context.method_51448().method_46416(size / 2f, size / 2f, 0);

                // each of the 9 slots sits 40 degrees apart around the wheel
                context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(i * 40));

                // Pushes the slot 0.30 × 256 = 76.8 pixels out from the centre along the slot's
                // rotated axis.
                context.method_51448().method_46416(0, size * 0.30f, 0);

                context.method_51448().method_22903();
                // A depth of 100 places the item above the background texture.
                context.method_51448().method_46416(0, 0, 100);

                // Items also spin about field_40716 at twice
                // ClientPowerUpCollectableTracker.ROTATION, the same spin the equipped bar uses.
                context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2));
                // The -8 offset centres a 16-pixel item on the slot; the item field_8255 gets a
                // depth 10 units different from the rest.
                context.method_51448().method_46416(-8, 2, powerUpType.getItem() == class_1802.field_8255 ? -140 : -150);
                context.method_51427(new class_1799(powerUpType.getItem()), 0, 0);
                context.method_51448().method_22909();

                context.method_51448().method_22903();
                // The label is centred by subtracting half its pixel width and sits 30 pixels from
                // the slot point, in the power-up's own colour.
                context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(powerUpType.toString()), -(int) (class_310.method_1551().field_1772.method_1727(powerUpType.toString()) / 2f), 30 , powerUpType.getColor(), false);
                context.method_51448().method_22909();

                context.method_51448().method_22909();
            }

            context.method_51448().method_22909();
        }
        else if (EQUIPPED_POWER_UP != null) {
            // bgWidth is the bar texture width; itemOffset places the two item icons 50 pixels
            // either side of the screen centre.
            int bgWidth = 150;
            int itemOffset = 100;

            RenderSystem.enableBlend();
            // x = screenWidth/2 − 75, so the 150 by 21 bar is centred at the top edge.
            context.method_25290(POWER_UP_UI_BG, (int)(context.method_51421() / 2f) - (int)(bgWidth / 2f), 0, 0, 0, bgWidth, 21, bgWidth, 21);

            context.method_51448().method_22903();
            // The left icon, at screen centre minus 50, with the same spin and depth offsets as
            // the wheel slots.
            context.method_51448().method_46416((int)(context.method_51421() / 2f) - (int)(itemOffset / 2f), 0, 100);
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2));
            context.method_51448().method_46416(-8, 2, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140 : -150);
            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51448().method_22909();

            context.method_51448().method_22903();
            // The right icon, at screen centre plus 50.
            context.method_51448().method_46416((int)(context.method_51421() / 2f) + (int)(itemOffset / 2f), 0, 100);
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2));
            context.method_51448().method_46416(-8, 2, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140 : -150);
            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51448().method_22909();

            // The name is centred between the two icons, 5 pixels from the top.
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(EQUIPPED_POWER_UP.toString()), (int) (context.method_51421() / 2f) - (int) (class_310.method_1551().field_1772.method_1727(EQUIPPED_POWER_UP.toString()) / 2f), 5, EQUIPPED_POWER_UP.getColor(), false);

            // The string from method_1428 goes through method_43471; if no different text comes
            // back, the key's method_10858(32) text is used instead, unless that is empty.
            String keyNameTranslationKey = keyBinding.method_1428();
            String keyName = class_2561.method_43471(keyNameTranslationKey).getString();
            // fall back to the bound key's display text when the translation key has no translation
            if(Objects.equals(keyNameTranslationKey, keyName)){
                String keyName2 = keyBinding.method_16007().method_10858(32);
                if(!Objects.equals(keyName2, "")){
                    keyName = keyName2;
                }
            }

            // The hint text uses whichever key name survived the fallback above.
            class_2561 keyTxt = class_2561.method_30163("Press " + keyName + " to use");
            context.method_51448().method_22903();
            // Translating before scaling means the −width/2 offset below is in half-size units, so
            // the text stays centred: an 80-unit-wide string starts 40 units, or 20 screen pixels,
            // left of centre.
            context.method_51448().method_46416(context.method_51421() / 2f, 14, 0);
            context.method_51448().method_22905(0.5f, 0.5f, 0.5f);
            context.method_51439(
                    class_310.method_1551().field_1772,
                    keyTxt,
                    -(int) (class_310.method_1551().field_1772.method_27525(keyTxt) / 2f),
                    0,
                    0xffffff,
                    false
            );
            context.method_51448().method_22909();
        }
    }

    /**
     * Target chosen by tick for FIREBALL or LEAD and drawn by renderWorld; null when the equipped
     * power-up is neither or nothing qualifies.
     */
    public static class_1297 POWER_UP_LOCKED_ON_TO = null;

    /**
     * Draws at most two world overlays per frame. For FIREBALL or LEAD it draws a marker on the
     * locked target. For FIREBALL with no target it draws a dotted line ahead of the player's
     * class_1690.
     */
    public static void renderWorld(WorldRenderContext worldRenderContext) {
        if(
                (
                        EQUIPPED_POWER_UP == PowerUpType.FIREBALL
                        || EQUIPPED_POWER_UP == PowerUpType.LEAD
                )
                        && POWER_UP_LOCKED_ON_TO != null
        ) {
            class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
            float tickDelta = worldRenderContext.tickCounter().method_60637(true);

            matrixStack.method_22903();

            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            // World rendering is camera-relative, so the camera position is subtracted before
            // adding absolute entity coordinates.
            matrixStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);

            // Uses the position interpolated with tickDelta so the marker tracks the target
            // smoothly between ticks.
            class_243 targetPos = POWER_UP_LOCKED_ON_TO.method_30950(tickDelta);
            matrixStack.method_22904(targetPos.method_10216(), targetPos.method_10214() + 0.5f, targetPos.method_10215());
            // The marker is drawn 0.5 above the target position and scaled up tenfold.
            matrixStack.method_22905(10f ,10f ,10f);

            // Turning by the yaw and pitch from camera to target makes the flat marker face the
            // viewer.
            PitchAndYaw pitchAndYaw = BodkinBoats.getPitchAndYawTo(camera.method_19326(), targetPos);

            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-pitchAndYaw.yaw()));
            matrixStack.method_22907(class_7833.field_40714.rotationDegrees(pitchAndYaw.pitch()));

            // Shifts the marker 0.3 units along its own z axis (3 blocks after the tenfold scale),
            // then flattens it to a thin plate.
            matrixStack.method_46416(0, 0, -0.3f);
            matrixStack.method_22905(0.4f ,0.4f ,0.1f);

            // worldRenderContext.matrixStack() is the same stack pushed above, so this draw uses
            // the transforms built here; light 255 and overlay field_21444 are fixed values.
            class_310.method_1551().method_1480().method_23178(
                    new class_1799(BodkinBoatItems.TARGET_LOCK), 
                    class_811.field_4318, 
                    255, 
                    class_4608.field_21444, 
                    worldRenderContext.matrixStack(), 
                    worldRenderContext.consumers(), 
                    worldRenderContext.world(),
                    0
            );

            matrixStack.method_22909();
        }

        // The aiming line appears only while FIREBALL has no lock, so it and the marker never show
        // together.
        if(
                EQUIPPED_POWER_UP == PowerUpType.FIREBALL
                && POWER_UP_LOCKED_ON_TO == null
                && class_310.method_1551().field_1724 != null
                && class_310.method_1551().field_1724.method_5854() instanceof class_1690 boatEntity
        ){
            class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
            matrixStack.method_22903();

            double velX = boatEntity.method_18798().method_10216();
            double velZ = boatEntity.method_18798().method_10215();
            float tickDelta = worldRenderContext.tickCounter().method_60637(true);
            // The boat's yaw interpolated with tickDelta, used only by the fallback below.
            float lerpedYaw = boatEntity.method_60951(tickDelta);

            // when nearly stationary, aim along the boat's facing instead of its velocity
            if(boatEntity.method_18798().method_1033() < 0.30f){
                // The fallback gives a unit step along yaw + 90 degrees: yaw 0 gives cos 90° = 0
                // and sin 90° = 1, a step of +1 on z.
                velX = Math.cos((lerpedYaw + 90) * Math.PI / 180);
                velZ = Math.sin((lerpedYaw + 90) * Math.PI / 180);
            }

            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            // Puts the origin at the boat's interpolated position, 0.5 up, in camera-relative
            // space.
            matrixStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);

            class_243 lerpedPos = boatEntity.method_30950(tickDelta);
            matrixStack.method_22904(lerpedPos.method_10216(), lerpedPos.method_10214() + 0.5f, lerpedPos.method_10215());

            // Ten segments: each translate adds one more velocity step without popping, so segment
            // i sits i + 1 steps ahead and the line shows where ten ticks at the current velocity
            // would lead.
            for(int i=0; i<10; i++){
                matrixStack.method_22904(velX, 0, velZ);

                matrixStack.method_22903();

                // −atan2(z, x) turns the item's x axis to point along the horizontal step
                // direction.
                double angle = -Math.atan2(velZ, velX);
                matrixStack.method_22907(class_7833.field_40716.rotation((float)angle));

                // Stretches the item to full length on x and thins it to a tenth on y and z,
                // making a dash.
                matrixStack.method_22905(1.0f ,0.1f ,0.1f);
                class_310.method_1551().method_1480().method_23178(
                        new class_1799(class_1802.field_8636),
                        class_811.field_4318,
                        255,
                        class_4608.field_21444,
                        worldRenderContext.matrixStack(),
                        worldRenderContext.consumers(),
                        worldRenderContext.world(),
                        0
                );
                matrixStack.method_22909();
            }

            matrixStack.method_22909();
        }
    }

    /**
     * Per-tick update while riding the boat, in three steps: handle key presses, then advance the
     * wheel, then recompute the lock-on target for renderWorld.
     */
    public static void tick(class_1690 boat){
        // The loop consumes every queued press; when BrsHandler.canMove() is false, `continue`
        // drops the press rather than saving it for later.
        while (keyBinding.method_1436()) {
            if(!BrsHandler.canMove()){
                continue;
            }
            // Only uses the power-up when the controlling passenger of the boat is a class_1657
            // without WARP_EFFECT.
            if(
                    boat.method_5642() instanceof class_1657 playerEntity
                    && !playerEntity.method_6059(BodkinBoats.WARP_EFFECT)) {
                usePowerUp(boat);
            }
        }

        // While spinning, each tick plays a tick sound, may write the result into slot 8, advances
        // the angle, equips once slow enough, and decelerates.
        if(QUESTION_MARK_SPINNING != null){
            // tick sound whenever the wheel passes a slot boundary
            if(Math.abs(((QUESTION_MARK_SPIN_ROT + 20) % 40) - ((QUESTION_MARK_SPIN_ROT + 20 + QUESTION_MARK_SPIN_SPEED) % 40)) > 20){
                boat.method_37908().method_8486(boat.method_23317(), boat.method_23318(), boat.method_23321(), class_3417.field_49783, class_3419.field_15254, 1.9f, 1f, true);
            }

            // Once the speed is under 10, slot 8 is overwritten with the chosen power-up whenever
            // the angle modulo 360 is between 160 and 200, so the wheel shows the result before it
            // stops.
            if(QUESTION_MARK_SPIN_SPEED < 10f && QUESTION_MARK_SPIN_ROT % 360 > 160 && QUESTION_MARK_SPIN_ROT % 360 < 200){
                QUESTION_MARK_SPIN_ITEMS[8] = QUESTION_MARK_SPINNING;
            }

            // The existing sound comment's check works like this: with angle 15 and speed 10, (35
            // % 40) = 35 and (45 % 40) = 5 differ by 30 > 20, so the sound plays because the angle
            // passes 20.
            QUESTION_MARK_SPIN_ROT += QUESTION_MARK_SPIN_SPEED;

            // Equips as soon as the speed falls below 0.5, while the wheel keeps turning for a few
            // more ticks; an already equipped power-up is never replaced.
            if(QUESTION_MARK_SPIN_SPEED < 0.5f && EQUIPPED_POWER_UP == null){
                EQUIPPED_POWER_UP = QUESTION_MARK_SPINNING;
                MusicSystem.queuedRandomPowerUpDecideSound = true;
            }


            // Deceleration is 0.15 per tick above 0.2 and 0.01 per tick below. From 1.0 the speed
            // goes 0.85, 0.70, 0.55, 0.40 (equips here), 0.25, 0.10, then about ten small steps to
            // zero, when the wheel is cleared.
            if(QUESTION_MARK_SPIN_SPEED <= 0f){
                QUESTION_MARK_SPINNING = null;
            }
            else if(QUESTION_MARK_SPIN_SPEED <= 0.2f){
                QUESTION_MARK_SPIN_SPEED -= 0.01f;
            }
            else{
                QUESTION_MARK_SPIN_SPEED -= 0.15f;
            }
        }

        // The target is refreshed every tick, so the marker drawn each frame can lag the scene by
        // up to one tick.
        if(
                class_310.method_1551().field_1724 instanceof class_746 clientPlayer
        ){
            if(ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == PowerUpType.FIREBALL){
                POWER_UP_LOCKED_ON_TO = getFireballTarget(clientPlayer);
            }
            else if (ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == PowerUpType.LEAD) {
                POWER_UP_LOCKED_ON_TO = getLeadTarget(clientPlayer);
            }
            else{
                POWER_UP_LOCKED_ON_TO = null;
            }
        }
    }

    /**
     * Fires the equipped power-up. Local effects run first, then one payload goes to the server
     * with the type name, boat position, velocity, yaw and optional target bytes, and the equipped
     * and spinning state is cleared. Does nothing if no power-up is equipped or the client player
     * is not a class_746.
     */
    public static void usePowerUp(class_1690 boat){
        if(EQUIPPED_POWER_UP == null){
            return;
        }

        if(!(class_310.method_1551().field_1724 instanceof class_746 player)){
            return;
        }

        // The payload is empty unless a FIREBALL or LEAD target is found.
        byte[] customBytes = new byte[0];

        // Boosts velocity on the client: horizontal ×1.2 and vertical at least 0.5. A vertical
        // speed of −0.2 becomes 0.5 and 0.4 becomes 0.9.
        if(EQUIPPED_POWER_UP == PowerUpType.WIND_CHARGE){
            boat.method_18800(
                    boat.method_18798().field_1352 * 1.2f,
                    Math.max(boat.method_18798().field_1351 + 0.5, 0.5),
                    boat.method_18798().field_1350 * 1.2f
            );
        }

        // Clears the client's pending warp destination when WARP is used.
        if(EQUIPPED_POWER_UP == PowerUpType.WARP){
            BodkinBoatsClient.PLAYER_TO_WARP_TO = null;
        }

        // A FIREBALL with no target is still sent, just with empty custom bytes.
        if(EQUIPPED_POWER_UP == PowerUpType.FIREBALL){
            class_1297 targetEntity = getFireballTarget(player);
            if(targetEntity != null){
                // The target's method_5628 id is packed as 4 big-endian bytes, ByteBuffer's
                // default order.
                ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
                bb.putInt(targetEntity.method_5628());
                customBytes = bb.array();
            }
        }

        if(EQUIPPED_POWER_UP == PowerUpType.LEAD){
            class_1297 targetEntity = getLeadTarget(player);
            // Without a target LEAD shows a message and plays a sound, and it returns before
            // sending, so the power-up stays equipped for another try.
            if(targetEntity == null){
                player.method_43496(class_2561.method_30163("No lead target"));
                class_310.method_1551().method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_18310, 0.9f));
                return;
            }
            else{
                ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
                bb.putInt(targetEntity.method_5628());
                customBytes = bb.array();
            }
        }

        // The type is sent as its toString text; position and velocity go through method_46409.
        ClientPlayNetworking.send(new UsedPowerUpPayload(
                EQUIPPED_POWER_UP.toString(),
                boat.method_19538().method_46409(),
                boat.method_18798().method_46409(),
                boat.method_36454(),
                customBytes
        ));

        // Clearing the spinning value as well ends a wheel that is still turning after its result
        // was equipped.
        ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = null;
        ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING = null;
    }

    /**
     * Picks the nearest valid target for FIREBALL, or returns null if the player is not riding a
     * class_1690 or nothing qualifies. Valid targets are class_1309 entities of the four listed
     * types without GHOST_EFFECT, plus WallEntity instances. They must be 1 to 100 away inside a
     * cone of 30, then 60, then 90, and each wider pass runs only if the narrower one found
     * nothing.
     */
    public static class_1297 getFireballTarget(@NotNull class_746 selfPlayer){
        if(!(selfPlayer.method_5854() instanceof class_1690 boatEntity )){
            return null;
        }

        List<class_1297> entities = new ArrayList<>();
        List<class_1297> toExclude = new ArrayList<>();
        toExclude.add(selfPlayer);

        // The cone is always level (pitch 0); only yaw aims it.
        float pitch = 0;
        float yaw = boatEntity.method_36454();

        // Above 0.30 for method_1027 of the velocity, the cone follows the direction of travel
        // instead of the facing: velocity (0, 0, 1) gives atan2 = 90° − 90 = 0, and (−1, 0, 0)
        // gives 180 − 90 = 90.
        if(boatEntity.method_18798().method_1027() > 0.30f){
            yaw = (float) Math.toDegrees(Math.atan2(boatEntity.method_18798().method_10215(), boatEntity.method_18798().method_10216())) - 90;
        }

        // Java's % keeps the sign, so only angles above 180 are shifted: 270 becomes −90, while
        // −200 stays −200.
        yaw = yaw % 360;
        if (yaw > 180){
            yaw -= 360;
        }

        float finalYaw = yaw;

        // widen the field of view step by step until something is found
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    // Living candidates must match one of the four types and lack GHOST_EFFECT
                    // before the cone test runs.
                    if(
                        e instanceof class_1309 livingEntity
                                && (e instanceof class_1657
                                || e instanceof class_1545
                                || e instanceof class_1481
                                || e instanceof class_1642)
                                && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                        && getEntityInView(toExclude,
                                        selfPlayer.method_19538(),
                                        pitch,
                                        finalYaw,
                                        e,
                                        30,
                                        1,
                                        100
                                        )
                    ){
                        entities.add(e);
                    }

                    // Walls are checked separately, with no effect check, so they count as targets
                    // in every pass.
                    if(e instanceof WallEntity && getEntityInView(
                        toExclude,
                        selfPlayer.method_19538(),
                        pitch,
                        finalYaw,
                        e,
                        30,
                        1,
                        100
                    )){
                        entities.add(e);
                    }
                }
        );

        // Second pass: the same filters with a 60-wide cone, reached only when the 30 cone found
        // nothing.
        if(entities.isEmpty()) {
            selfPlayer.field_17892.method_18112().forEach(
                    e -> {
                        if (
                                e instanceof class_1309 livingEntity
                                        && (e instanceof class_1657
                                        || e instanceof class_1545
                                        || e instanceof class_1481
                                        || e instanceof class_1642)
                                        && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                        ) {
                            if (getEntityInView(
                                    toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    60,
                                    1,
                                    100
                            )
                            ) {
                                entities.add(e);
                            }
                        }

                        if (e instanceof WallEntity && getEntityInView(
                                toExclude,
                                selfPlayer.method_19538(),
                                pitch,
                                finalYaw,
                                e,
                                60,
                                1,
                                100
                        )) {
                            entities.add(e);
                        }
                    }
            );
        }

        // Third pass: a 90-wide cone, reached only when both narrower cones found nothing.
        if(entities.isEmpty()){
            selfPlayer.field_17892.method_18112().forEach(
                    e -> {
                        if(
                                e instanceof class_1309 livingEntity
                                        && (e instanceof class_1657
                                        || e instanceof class_1545
                                        || e instanceof class_1481
                                        || e instanceof class_1642)
                                        && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                                        && getEntityInView(toExclude,
                                        selfPlayer.method_19538(),
                                        pitch,
                                        finalYaw,
                                        e,
                                        90,
                                        1,
                                        100
                                )
                        ){
                            entities.add(e);
                        }

                        if(e instanceof WallEntity && getEntityInView(
                                toExclude,
                                selfPlayer.method_19538(),
                                pitch,
                                finalYaw,
                                e,
                                90,
                                1,
                                100
                        )){
                            entities.add(e);
                        }
                    }
            );
        }

        // Null here tells callers there is no lock; renderWorld then draws the aiming line instead
        // of the marker.
        if(entities.isEmpty()) {
            return null;
        }

        // 9999 exceeds the 100 maximum range, so the first comparison always replaces it; with
        // `<=`, the later entry wins a tie.
        class_1297 closestEntity = entities.getFirst();
        float closestEntityDis = 9999f;
        for(class_1297 entity : entities){
            float distance = selfPlayer.method_5739(entity);
            if(distance <= closestEntityDis){
                closestEntityDis = distance;
                closestEntity = entity;
            }
        }

        return closestEntity;
    }

    /**
     * Picks the nearest LEAD target, or null if the player is not riding a class_1690 or nothing
     * qualifies. Every candidate collected in any pass takes part in the final nearest-distance
     * pick, so the pass order only matters through the isEmpty guards, which admit the wider
     * player searches only when nothing was found before them.
     */
    public static class_1297 getLeadTarget(@NotNull class_746 selfPlayer){
        if(!(selfPlayer.method_5854() instanceof class_1690 boatEntity )){
            return null;
        }

        List<class_1297> entities = new ArrayList<>();
        List<class_1297> toExclude = new ArrayList<>();
        toExclude.add(selfPlayer);

        float pitch = 0;
        float yaw = boatEntity.method_36454();

        // The threshold here is 0.01, much lower than FIREBALL's 0.30, so even slow movement aims
        // the cone along the velocity.
        if(boatEntity.method_18798().method_1027() > 0.01f){
            yaw = (float) Math.toDegrees(Math.atan2(boatEntity.method_18798().method_10215(), boatEntity.method_18798().method_10216())) - 90;
        }

        yaw = yaw % 360;
        if (yaw > 180){
            yaw -= 360;
        }

        float finalYaw = yaw;

        // Any class_1531 within 100 in a 90-wide cone is a candidate, with no minimum distance.
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    if(
                            e instanceof class_1531
                                    && getEntityInView(toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    90,
                                    0,
                                    100
                            )
                    ){
                        entities.add(e);
                    }
                }
        );

        // class_1545 or class_1481 within 15 in a 30-wide cone.
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    if(
                            (e instanceof class_1545 || e instanceof class_1481)
                                    && getEntityInView(toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    30,
                                    0,
                                    15
                            )
                    ){
                        entities.add(e);
                    }
                }
        );

        // Players count only without GHOST_EFFECT, riding a class_1690, and between 12 and 100
        // away in a 30-wide cone.
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    if(
                            e instanceof class_1309 livingEntity
                                    && (e instanceof class_1657
                                        && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                                    && getEntityInView(toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    30,
                                    12,
                                    100
                                    )
                                    && e.method_5854() instanceof class_1690)
                    ){
                        entities.add(e);
                    }
                }
        );

        // class_1545 or class_1481 within 30 in a 60-wide cone. This pass runs unguarded, so
        // entities already added may be added again; duplicates do not change the nearest pick.
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    if(
                            (e instanceof class_1545 || e instanceof class_1481)
                                    && getEntityInView(toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    60,
                                    0,
                                    30
                            )
                    ){
                        entities.add(e);
                    }
                }
        );

        // Players in a 60-wide cone out to 125, only if nothing has been collected yet.
        if(entities.isEmpty()){
            selfPlayer.field_17892.method_18112().forEach(
                    e -> {
                        if(
                                e instanceof class_1309 livingEntity
                                        && (e instanceof class_1657
                                        && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                                        && getEntityInView(toExclude,
                                            selfPlayer.method_19538(),
                                            pitch,
                                            finalYaw,
                                            e,
                                            60,
                                            12,
                                            125
                                        )
                                            && e.method_5854() instanceof class_1690)
                        ){
                            entities.add(e);
                        }
                    }
            );
        }

        // class_1545 or class_1481 within 50 in a 90-wide cone, again unguarded.
        selfPlayer.field_17892.method_18112().forEach(
                e -> {
                    if(
                            (e instanceof class_1545 || e instanceof class_1481)
                                    && getEntityInView(toExclude,
                                    selfPlayer.method_19538(),
                                    pitch,
                                    finalYaw,
                                    e,
                                    90,
                                    0,
                                    50
                            )
                    ){
                        entities.add(e);
                    }
                }
        );

        // Last resort: players in a 90-wide cone out to 150.
        if(entities.isEmpty()){
            selfPlayer.field_17892.method_18112().forEach(
                    e -> {
                        if(
                                e instanceof class_1309 livingEntity
                                        && (e instanceof class_1657
                                        && !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                                        && getEntityInView(toExclude,
                                        selfPlayer.method_19538(),
                                        pitch,
                                        finalYaw,
                                        e,
                                        90,
                                        12,
                                        150
                                )
                                        && e.method_5854() instanceof class_1690)
                        ){
                            entities.add(e);
                        }
                    }
            );
        }

        if(entities.isEmpty()) {
            return null;
        }

        // The same nearest-wins selection as getFireballTarget; 9999 is above the 150 maximum
        // range, so the first entry is always taken before comparisons begin.
        class_1297 closestEntity = entities.getFirst();
        float closestEntityDis = 9999f;
        for(class_1297 entity : entities){
            float distance = selfPlayer.method_5739(entity);
            if(distance <= closestEntityDis){
                closestEntityDis = distance;
                closestEntity = entity;
            }
        }

        return closestEntity;
    }

    /**
     * Tests whether an entity lies inside a virtual view cone from fromPos, aimed by fromYaw and
     * fromPitch (degrees, as both callers pass) and fov wide, and between minDistance and
     * maxDistance away. Used only for target selection, never for drawing.
     */
    public static boolean getEntityInView(
            List<class_1297> exclude,
            @NotNull class_243 fromPos,
            float fromPitch,
            float fromYaw,
            @NotNull class_1297 entity,
            int fov,
            float minDistance,
            float maxDistance
    ){
        // Exclusion compares method_5628 ids rather than object identity.
        if(exclude.stream().anyMatch(x -> x.method_5628() == entity.method_5628())){
            return false;
        }

        // The cheap distance test runs first, so the frustum is built only for entities in range;
        // both bounds are inclusive.
        double distance = fromPos.method_1022(entity.method_19538());
        if(distance < minDistance || distance > maxDistance) {
            return false;
        }

        // build a virtual camera frustum looking along the given pitch and yaw
        Quaternionf cameraQuaternionf = new Quaternionf();
        // Yaw is offset by π and pitch negated so the frustum looks along the same yaw the callers
        // derived; the conjugate then turns this orientation into a view rotation.
        cameraQuaternionf.rotationYXZ(
                (float) Math.PI - (fromYaw * 0.01745329251f),
                (-fromPitch * 0.01745329251f),
                0
        );
        cameraQuaternionf = cameraQuaternionf.conjugate(new Quaternionf());
        Matrix4f cameraRotationMatrix = new Matrix4f().rotation(cameraQuaternionf);

        // The projection comes from the client's field_1773 method_22973 with the requested fov,
        // so the cone's shape also follows the current screen settings.
        Matrix4f projectionMatrix = class_310.method_1551().field_1773.method_22973(fov);
        class_4604 cameraFrustum = new class_4604(cameraRotationMatrix, projectionMatrix);
        cameraFrustum.method_23088(fromPos.field_1352, fromPos.field_1351, fromPos.field_1350);

        // The box is a fixed 2 by 2 by 2 cube around the entity position, whatever the entity's
        // real size, so an entity counts if any part of that cube falls in the cone.
        return cameraFrustum.method_23093(new class_238(
                entity.method_23317() - 1,
                entity.method_23318() - 1,
                entity.method_23321() - 1,
                entity.method_23317() + 1,
                entity.method_23318() + 1,
                entity.method_23321() + 1
        ));
    }
}
