/*
 * Drives the client side of a power-up while the player rides a class_1690. It spins a nine-slot
 * reel until it settles on a result, draws the reel or the equipped power-up on the HUD, draws a
 * lock-on marker or an aiming trail in the world, and sends a UsedPowerUpPayload when the bound
 * key is pressed. All state lives in public static fields shared by renderGui, renderWorld, tick
 * and usePowerUp, so there is one copy of it per client. tick advances the reel, handles key
 * presses and refreshes POWER_UP_LOCKED_ON_TO, which renderWorld then draws. Target choice runs
 * frustum tests through getEntityInView and filters players through livingEntityCanBeTargeted.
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
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9817;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;
import uk.co.pelnonia.bodkin_boats.race_results.RaceResultsOverlay;

public class ClientEquippedPowerUpHandler
{
    /**
     * The power-up the player can fire. tick sets it once the reel slows below 0.5, usePowerUp
     * clears it after sending, and renderGui clears it whenever the player is not riding a
     * class_1690.
     */
    public static PowerUpType EQUIPPED_POWER_UP = null;

    /**
     * Result the reel will land on. While it is non-null the reel is drawn in place of the
     * equipped power-up and tick keeps advancing it, nulling it once the speed reaches zero.
     */
    public static PowerUpType QUESTION_MARK_SPINNING = null;
    /**
     * Accumulated reel angle in degrees, never wrapped; code that needs a position takes it modulo
     * 40 or 360.
     */
    public static float QUESTION_MARK_SPIN_ROT = 0f;
    /**
     * Degrees added to the angle each tick. tick lowers it by 0.15 until it is 0.2 or less, then
     * by 0.01, so the reel eases to a stop.
     */
    public static float QUESTION_MARK_SPIN_SPEED = 0f;
    /**
     * The nine reel slots, 40 degrees apart. renderGui reads every slot while spinning, so all
     * nine must be non-null before QUESTION_MARK_SPINNING is set.
     */
    public static PowerUpType[] QUESTION_MARK_SPIN_ITEMS = new PowerUpType[9];

    /**
     * Registered once in init; tick drains its presses and renderGui shows its key name, so init
     * must run before either.
     */
    private static class_304 keyBinding;

    /**
     * Texture paths under the mod namespace: a 150 by 21 bar for the equipped power-up and a 256
     * square backdrop for the reel.
     */
    public static final class_2960 POWER_UP_UI_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/power_up_ui_bg.png");
    public static final class_2960 QUESTION_MARK_SPINNING_UI_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/question_mark_spinning_ui_bg.png");

    /**
     * Entity a FIREBALL or LEAD would currently aim at. It is recomputed every tick and is null
     * when no such power-up is equipped or nothing qualifies.
     */
    public static class_1297 POWER_UP_LOCKED_ON_TO = null;

    /**
     * Registers the use key under the mod's category with Enter as its default key.
     */
    public static void init()
    {
        keyBinding = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.bodkin_boats.use_power_up",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_ENTER,
                        "category.bodkin_boats"
                )
        );
    }

    public static void renderGui(class_332 context, class_746 player)
    {
        // Draws nothing while the client option field_1842 is set, or while either race results
        // list holds entries, so the HUD stays clear of those screens.
        if(class_310.method_1551().field_1690.field_1842){
            return;
        }
        if(RaceResultsOverlay.PLAYERS != null && !RaceResultsOverlay.PLAYERS.isEmpty()){
            return;
        }
        if(RaceResultsOverlay.SEASON_STANDINGS != null && !RaceResultsOverlay.SEASON_STANDINGS.isEmpty()){
            return;
        }

        // Leaving the boat discards both the equipped power-up and any reel in progress, so this
        // render call also resets state.
        if(player == null || !(player.method_49694() instanceof class_1690))
        {
            EQUIPPED_POWER_UP = null;
            QUESTION_MARK_SPINNING = null;
            return;
        }

        // The reel takes priority: even after tick equips the result, the bar only appears once
        // QUESTION_MARK_SPINNING is nulled at zero speed.
        if(QUESTION_MARK_SPINNING != null)
        {
            int qmSize = 256;

            context.method_51448().method_22903();
            // Pivots the reel on a point at the horizontal centre, 65 pixels above the top edge,
            // and rotates the whole reel by the accumulated angle. The second translate centres
            // the 256 pixel backdrop on that pivot.
            context.method_51448().method_46416((int)(context.method_51421() / 2f), -65f, 0);
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(QUESTION_MARK_SPIN_ROT));
            context.method_51448().method_46416(-(int)(qmSize / 2f), -(int)(qmSize / 2f), 0f);

            RenderSystem.enableBlend();
            context.method_25290(QUESTION_MARK_SPINNING_UI_BG, 0, 0, 0, 0, qmSize, qmSize, qmSize, qmSize);

            // Each slot is turned i times 40 degrees about the backdrop centre and pushed 76.8
            // pixels (0.3 of 256) outwards, so the nine slots ring the full 360 degrees. A slot
            // whose total angle is near 0 ends about 12 pixels below the top edge and hangs into
            // view; at 180 it sits near -142, off screen.
            for (int i = 0; i < 9; i++)
            {
                PowerUpType powerUpItem = ClientEquippedPowerUpHandler.QUESTION_MARK_SPIN_ITEMS[i];

                context.method_51448().method_22903();
                context.method_51448().method_46416(0.5f*qmSize, 0.5f*qmSize, 0f);
                context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(i*40));
                context.method_51448().method_46416(0f, 0.3f*qmSize, 0f);

                context.method_51448().method_22903();
                context.method_51448().method_46416(0f, 0f, 100f);
                // Pushes the item forward in depth and spins it about the vertical axis at twice
                // ClientPowerUpCollectableTracker.ROTATION, the same spin the equipped icons use.
                // field_8255 gets a different depth offset from every other item.
                context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2f));
                context.method_51448().method_46416(-8f, 2f, powerUpItem.getItem() == class_1802.field_8255 ? -140f : -150f);
                context.method_51427(new class_1799(powerUpItem.getItem()), 0, 0);
                context.method_51448().method_22909();

                context.method_51448().method_22903();
                // The label sits 30 pixels below its slot in the power-up's own colour, centred by
                // subtracting half its rendered width.
                context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(powerUpItem.toString()), -(int)(class_310.method_1551().field_1772.method_1727(powerUpItem.toString())/2f), 30, powerUpItem.getColor(), false);
                context.method_51448().method_22909();

                context.method_51448().method_22909();
            }

            // Pops the push that started the reel, leaving the matrix stack as it was found.
            context.method_51448().method_22909();
        }
        else if(EQUIPPED_POWER_UP != null)
        {
            // The bar is 150 wide and 21 tall at the top centre; the two item icons sit 50 pixels
            // either side of centre.
            int bgWidth = 150;
            int itemOffset = 100;

            RenderSystem.enableBlend();
            context.method_25290(POWER_UP_UI_BG, (int)(context.method_51421() / 2f) - (int)(bgWidth / 2f), 0, 0, 0, bgWidth, 21, bgWidth, 21);

            context.method_51448().method_22903();
            // Depth 100, then the per-item depth offset, sets how far forward each spinning icon
            // is drawn. The left and right blocks differ only in the sign of the 50 pixel offset.
            context.method_51448().method_46416((int)(context.method_51421() / 2f) - (int)(itemOffset / 2f), 0, 100f);
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2f));
            context.method_51448().method_46416(-8f, 2f, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140f : -150f);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51448().method_22909();

            context.method_51448().method_22903();
            context.method_51448().method_46416((int)(context.method_51421() / 2f) + (int)(itemOffset / 2f), 0, 100f);
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 2f));
            context.method_51448().method_46416(-8f, 2f, EQUIPPED_POWER_UP.getItem() == class_1802.field_8255 ? -140f : -150f);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);

            context.method_51427(new class_1799(EQUIPPED_POWER_UP.getItem()), 0, 0);
            context.method_51448().method_22909();

            // The power-up name is centred on the bar, 5 pixels down, in its own colour.
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(EQUIPPED_POWER_UP.toString()), (int)(context.method_51421() / 2f) - (int)(class_310.method_1551().field_1772.method_1727(EQUIPPED_POWER_UP.toString())/2f), 5, EQUIPPED_POWER_UP.getColor(), false);

            // Picks a display name for the key. The translation of method_1428 is used when one
            // exists. When translating returns the key string unchanged there is none, so the text
            // from method_16007().method_10858(32) is used instead, unless that is empty.
            String keyNameTranslationKey = keyBinding.method_1428();
            String keyName = class_2561.method_43471(keyNameTranslationKey).getString();
            if(Objects.equals(keyNameTranslationKey, keyName)){
                String keyName2 = keyBinding.method_16007().method_10858(32);
                if(!Objects.equals(keyName2, ""))
                {
                    keyName = keyName2;
                }
            }

            class_2561 keyTxt = class_2561.method_30163("Press " + keyName + " to use");

            context.method_51448().method_22903();
            context.method_51448().method_46416((float)(context.method_51421() / 2f), 14f, 0f);
            // The hint is drawn at half scale, 14 pixels down; an x of minus half its width
            // centres it on the translate point.
            context.method_51448().method_22905(0.5f, 0.5f, 0.5f);
            context.method_51439(class_310.method_1551().field_1772, keyTxt, -(int)(class_310.method_1551().field_1772.method_27525(keyTxt)/2f), 0, 16777215, false);
            context.method_51448().method_22909();
        }
    }

    /**
     * Runs during world rendering and reads the state tick left behind. It draws a lock-on marker
     * on POWER_UP_LOCKED_ON_TO for FIREBALL or LEAD, or an aiming trail ahead of the boat when a
     * FIREBALL has no target. The two cases never both apply, since the trail needs a null target.
     */
    public static void renderWorld(WorldRenderContext worldRenderContext)
    {
        if((EQUIPPED_POWER_UP == PowerUpType.FIREBALL || EQUIPPED_POWER_UP == PowerUpType.LEAD) && POWER_UP_LOCKED_ON_TO != null)
        {
            class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());

            // The partial-tick delta lets method_30950 interpolate positions between ticks, so the
            // marker and trail move smoothly with each frame.
            float delta = worldRenderContext.tickCounter().method_60637(true);
            matrixStack.method_22903();
            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            // World matrices here are camera-relative, so the camera position is subtracted first
            // and absolute world positions can then be added.
            matrixStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);
            class_243 targetPos = POWER_UP_LOCKED_ON_TO.method_30950(delta);
            matrixStack.method_22904(targetPos.method_10216(), targetPos.method_10214() + 0.5d, targetPos.method_10215());
            // Scales by 10, then turns the marker to the pitch and yaw from camera to target given
            // by BodkinBoats.getPitchAndYawTo: yaw negated about Y, then pitch about X.
            matrixStack.method_22905(10f, 10f, 10f);
            PitchAndYaw pitchAndYaw = BodkinBoats.getPitchAndYawTo(camera.method_19326(), targetPos);
            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-pitchAndYaw.yaw()));
            matrixStack.method_22907(class_7833.field_40714.rotationDegrees(pitchAndYaw.pitch()));

            // Inside the ×10 scale, -0.3 moves 3 world units along the rotated z axis. The
            // following scale gives an overall size of 4 by 4 by 1.
            matrixStack.method_46416(0f, 0f, -0.3f);
            matrixStack.method_22905(0.4f, 0.4f, 1f/10f);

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

        // Without a lock, a FIREBALL shows where it would travel. The boat comes from the client
        // player's method_5854, not from a parameter.
        if(EQUIPPED_POWER_UP == PowerUpType.FIREBALL && POWER_UP_LOCKED_ON_TO == null && class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_5854() instanceof class_1690 boatEntity)
        {
            class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
            matrixStack.method_22903();

            double velX = boatEntity.method_18798().method_10216();
            double velZ = boatEntity.method_18798().method_10215();

            float delta = worldRenderContext.tickCounter().method_60637(true);
            float lerpedYaw = boatEntity.method_60951(delta);
            // Below 0.3 speed the trail uses a unit vector from the interpolated yaw. Yaw 0 gives
            // (cos 90°, sin 90°) = (0, 1), pointing along +Z, the same convention
            // getFireballTarget reverses with atan2 minus 90.
            if(boatEntity.method_18798().method_1033() < 0.3f)
            {
                // Nearly stationary: aim along the boat's facing instead of its velocity
                velX = Math.cos((lerpedYaw + 90f) * Math.PI / 180d);
                velZ = Math.sin((lerpedYaw + 90f) * Math.PI / 180d);
            }

            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            matrixStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);
            class_243 pos = boatEntity.method_30950(delta);
            matrixStack.method_22904(pos.method_10216(), pos.method_10214() + 0.5d, pos.method_10215());

            // Ten copies are drawn. Each step translates by the velocity and is not popped, so the
            // offsets add up. Moving at (0.6, 0, 0.8), the copies sit 1, 2, … 10 blocks ahead; at
            // rest they are one block apart along the facing.
            for(int i = 0; i < 10; i++)
            {
                matrixStack.method_22904(velX, 0d, velZ);

                matrixStack.method_22903();
                // Turns each copy to point along the horizontal velocity, then squashes it to a
                // bar 1 long and 0.1 high and wide. The inner push and pop keep this from
                // affecting the next step.
                double angle = -Math.atan2(velZ, velX);
                matrixStack.method_22907(class_7833.field_40716.rotation((float)angle));
                matrixStack.method_22905(1f, 0.1f, 0.1f);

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
     * Called each client tick with the boat being ridden. Key presses are handled first, so a
     * power-up equipped by this tick's reel step can only be used from the next tick. The lock-on
     * target is refreshed last, so it reflects any use or equip done here.
     */
    public static void tick(class_1690 boat)
    {
        // Each pass consumes one queued press, so several presses since the last tick each reach
        // usePowerUp. After a successful use clears EQUIPPED_POWER_UP, later calls return at once.
        while (keyBinding.method_1436())
        {
            // Presses are consumed even when they cannot act, so a press made while
            // BrsHandler.canMove() is false or during WARP_EFFECT is dropped, not kept for later.
            if(BrsHandler.canMove())
            {
                if (boat.method_5642() instanceof class_1657 playerEntity) {
                    if (
                            !playerEntity.method_6059(BodkinBoats.WARP_EFFECT) &&
                                    // Not usable while airborne inside this area of the Manic Mine track
                                    !(
                                            (BodkinBoatsClient.TRACK_NAME.equals("Manic Mine")) &&
                                                    !boat.method_24828() &&
                                                    boat.method_19538().field_1352 > -293 &&
                                                    boat.method_19538().field_1352 < -286 &&
                                                    boat.method_19538().field_1350 > 250 &&
                                                    boat.method_19538().field_1350 < 339
                                    )
                    )
                    {
                        usePowerUp(boat);
                    }
                }
            }
        }

        if(QUESTION_MARK_SPINNING != null)
        {
            // Plays a tick sound each time the angle passes a midpoint between two slots. Adding
            // 20 moves those midpoints (20, 60, 100 …) onto multiples of 40, where the modulo
            // wraps and the difference jumps above 20. From 15 at speed 10, 35 becomes 5, a
            // difference of 30, so it plays; from 5, 25 becomes 35, a difference of 10, so it does
            // not.
            if(Math.abs(((QUESTION_MARK_SPIN_ROT+20f) % 40f) - ((QUESTION_MARK_SPIN_ROT+20f + QUESTION_MARK_SPIN_SPEED) % 40f)) > 20f)
            {
                boat.method_37908().method_8486(boat.method_23317(), boat.method_23318(), boat.method_23321(), class_3417.field_49783, class_3419.field_15254, 1.9f, 1.0f, true);
            }

            if(QUESTION_MARK_SPIN_SPEED < 10f)
            {
                // Once the speed drops below 10, slot 8 is overwritten with the result while the
                // angle modulo 360 lies between 160 and 200. Slot 8 then sits at a total angle of
                // 120 to 160 degrees, roughly 103 to 137 pixels above the top edge, so the swap
                // happens off screen.
                if((QUESTION_MARK_SPIN_ROT % 360f) > 160f && (QUESTION_MARK_SPIN_ROT % 360f) < 200f)
                {
                    QUESTION_MARK_SPIN_ITEMS[8] = QUESTION_MARK_SPINNING;
                }
            }
            // The angle advances before the speed is lowered, so each step uses the speed as it
            // stood at the start of the tick.
            QUESTION_MARK_SPIN_ROT +=  QUESTION_MARK_SPIN_SPEED;

            // This check runs before the clearing below, so the result is always equipped no later
            // than the tick that clears the reel. The null check means a power-up that is already
            // equipped is kept, and the decide sound is queued only once.
            if(QUESTION_MARK_SPIN_SPEED < 0.5f && EQUIPPED_POWER_UP == null)
            {
                EQUIPPED_POWER_UP = QUESTION_MARK_SPINNING;

                MusicSystem.queuedRandomPowerUpDecideSound = true;
            }

            // At 0.2 or less the step drops to 0.01, so the last 0.2 degrees per tick fade over
            // about twenty ticks before the reel is cleared.
            if(QUESTION_MARK_SPIN_SPEED <= 0f)
            {
                QUESTION_MARK_SPINNING = null;
            }
            else if(QUESTION_MARK_SPIN_SPEED <= 0.2f)
            {
                QUESTION_MARK_SPIN_SPEED -= 0.01f;
            }
            else
            {
                QUESTION_MARK_SPIN_SPEED -= 0.15f;
            }
        }

        // Recomputed every tick so renderWorld's marker follows whichever entity is currently
        // closest, and cleared for any other power-up.
        if(class_310.method_1551().field_1724 instanceof class_746 clientPlayerEntity)
        {
            if(EQUIPPED_POWER_UP == PowerUpType.FIREBALL) {
                POWER_UP_LOCKED_ON_TO = getFireballTarget(clientPlayerEntity);
            }
            else if(EQUIPPED_POWER_UP == PowerUpType.LEAD) {
                POWER_UP_LOCKED_ON_TO = getLeadTarget(clientPlayerEntity);
            }
            else {
                POWER_UP_LOCKED_ON_TO = null;
            }
        }
    }

    /**
     * Applies the client-side part of the equipped power-up and tells the server through
     * UsedPowerUpPayload. The payload carries the power-up's name, the boat's position and
     * velocity as method_46409 vectors, its yaw, and extra bytes. Returns at once when nothing is
     * equipped.
     */
    public static void usePowerUp(class_1690 boat)
    {
        if(EQUIPPED_POWER_UP == null)
        {
            return;
        }

        if(class_310.method_1551().field_1724 instanceof class_746 player)
        {
            // Empty unless a FIREBALL or LEAD has a target. In that case it holds the target's
            // method_5628 id as four big-endian bytes, ByteBuffer's default order, so the receiver
            // must read it the same way.
            byte[] customBytes = {};

            // WIND_CHARGE changes local velocity at once. Horizontal speed grows by a fifth, and
            // vertical speed gets 0.5 added with 0.5 as a floor: a fall of -0.3 becomes 0.5, a
            // rise of 0.4 becomes 0.9.
            if(EQUIPPED_POWER_UP == PowerUpType.WIND_CHARGE){
                boat.method_18800(
                        boat.method_18798().field_1352 * 1.2f,
                        Math.max(boat.method_18798().field_1351 + 0.5f, 0.5f),
                        boat.method_18798().field_1350 * 1.2f
                );
            }

            if(EQUIPPED_POWER_UP == PowerUpType.WARP){
                BodkinBoatsClient.PLAYER_TO_WARP_TO = null;
            }

            // The target is recomputed here, not taken from POWER_UP_LOCKED_ON_TO, so it can
            // differ from the marker shown if entities moved since the last tick. A FIREBALL with
            // no target is still sent, with empty bytes.
            if(EQUIPPED_POWER_UP == PowerUpType.FIREBALL)
            {
                class_1297 targetEntity = getFireballTarget(player);
                if(targetEntity != null)
                {
                    ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
                    bb.putInt(targetEntity.method_5628());
                    customBytes = bb.array();
                }
            }

            // A LEAD without a target is not sent. The player gets a message and a local sound and
            // keeps the power-up, because the return skips the clearing below.
            if(EQUIPPED_POWER_UP == PowerUpType.LEAD)
            {
                class_1297 targetEntity = getLeadTarget(player);
                if(targetEntity != null)
                {
                    ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
                    bb.putInt(targetEntity.method_5628());
                    customBytes = bb.array();
                }
                else{
                    player.method_43496(class_2561.method_30163("No lead target"));
                    class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_18310, 0.9f));
                    return;
                }
            }

            ClientPlayNetworking.send(new UsedPowerUpPayload(
                    EQUIPPED_POWER_UP.toString(),
                    boat.method_19538().method_46409(),
                    boat.method_18798().method_46409(),
                    boat.method_36454(),
                    customBytes
            ));

            // Clearing both fields after sending means the next key press, tick or render sees
            // nothing equipped.
            EQUIPPED_POWER_UP = null;
            QUESTION_MARK_SPINNING = null;
        }
    }

    /**
     * Returns the closest qualifying entity ahead of the boat the player rides, or null when the
     * player is not riding a class_1690 or nothing qualifies. Candidates are class_1309 entities
     * of four kinds that pass livingEntityCanBeTargeted, plus any WallEntity, 1 to 100 blocks from
     * the player. The cone widens from 30 to 60 to 90 degrees, and each wider pass runs only if
     * the narrower one found nothing.
     */
    public static class_1297 getFireballTarget(@NotNull class_746 selfPlayer)
    {
        if(selfPlayer.method_5854() instanceof class_1690 boatEntity)
        {
            List<class_1297> entities = new ArrayList<>();
            List<class_1297> toExclude = new ArrayList<>();
            toExclude.add(selfPlayer);

            // Pitch stays 0, so the view cone is level whatever the slope.
            float pitch = 0f;
            float yaw = boatEntity.method_36454();
            // Aims along the velocity when its squared length exceeds 0.3, otherwise along the
            // boat's yaw. atan2(z, x) minus 90 converts a direction to yaw: moving along +Z gives
            // 90 - 90 = 0, and moving along +X gives -90.
            if(boatEntity.method_18798().method_1027() > 0.3f)
            {
                yaw = (float)Math.toDegrees(Math.atan2(
                        boatEntity.method_18798().method_10215(),
                        boatEntity.method_18798().method_10216()
                )) - 90f;
            }

            // Java's % keeps the sign, so only values above 180 are folded; from the atan2 branch
            // the yaw lies between -270 and 90.
            yaw %= 360f;

            if (yaw > 180f)
            {
                yaw = yaw - 360f;
            }

            // The lambdas below need an effectively final copy of the yaw.
            float finalYaw = yaw;

            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1309 livingEntity && (
                        (e instanceof class_1657 ||
                                e instanceof class_1545 ||
                                e instanceof class_1481 ||
                                e instanceof class_1642
                        ) &&
                                livingEntityCanBeTargeted(livingEntity)
                ))
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 30, 1, 100))
                    {
                        entities.add(e);
                    }
                }
                if(e instanceof WallEntity)
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 30, 1, 100))
                    {
                        entities.add(e);
                    }
                }
            });

            if(entities.isEmpty())
            {
                selfPlayer.field_17892.method_18112().forEach( e ->
                {
                    if(e instanceof class_1309 livingEntity && (
                            (e instanceof class_1657 ||
                                    e instanceof class_1545 ||
                                    e instanceof class_1481 ||
                                    e instanceof class_1642
                            ) &&
                                    livingEntityCanBeTargeted(livingEntity)
                    ))
                    {
                        if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 60, 1, 100))
                        {
                            entities.add(e);
                        }
                    }
                    if(e instanceof WallEntity)
                    {
                        if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 60, 1, 100))
                        {
                            entities.add(e);
                        }
                    }
                });
            }

            if(entities.isEmpty())
            {
                selfPlayer.field_17892.method_18112().forEach( e ->
                {
                    if(e instanceof class_1309 livingEntity && (
                            (e instanceof class_1657 ||
                                    e instanceof class_1545 ||
                                    e instanceof class_1481 ||
                                    e instanceof class_1642
                            ) &&
                                    livingEntityCanBeTargeted(livingEntity)
                    ))
                    {
                        if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 90, 1, 100))
                        {
                            entities.add(e);
                        }
                    }
                    if(e instanceof WallEntity)
                    {
                        if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 90, 1, 100))
                        {
                            entities.add(e);
                        }
                    }
                });
            }

            if(entities.isEmpty())
            {
                return null;
            }

            // The candidate with the smallest method_5739 distance wins, and because of <= a later
            // entity wins a tie. The 9999 start is above any distance the 100 cap allows, so the
            // loop always takes the first candidate and then improves on it.
            class_1297 closestEntity = entities.getFirst();
            float closestEntityDis = 9999;

            for (class_1297 entity : entities)
            {
                float distance = selfPlayer.method_5739(entity);
                if (distance <= closestEntityDis)
                {
                    closestEntityDis = distance;
                    closestEntity = entity;
                }
            }

            return closestEntity;
        }
        return null;
    }

    /**
     * Returns the closest entity a LEAD could attach to. It returns null if the player is not
     * riding a class_1690, if the boat's own method_60952 is non-null, or if nothing qualifies.
     * Candidates that are class_9817 with a non-null method_60952 are skipped. The passes append
     * to one list without clearing it, so an entity may appear more than once; this only repeats
     * it in the closest-distance loop.
     */
    public static class_1297 getLeadTarget(@NotNull class_746 selfPlayer)
    {
        if(selfPlayer.method_5854() instanceof class_1690 boatEntity)
        {
            if(boatEntity.method_60952() != null)
            {
                return null;
            }

            List<class_1297> entities = new ArrayList<>();
            List<class_1297> toExclude = new ArrayList<>();
            toExclude.add(selfPlayer);

            float pitch = 0f;
            float yaw = boatEntity.method_36454();
            // The threshold is lower than getFireballTarget's (0.01 against 0.3), so even slow
            // movement steers the aim; the yaw conversion and folding are the same.
            if(boatEntity.method_18798().method_1027() > 0.01f)
            {
                yaw = (float)Math.toDegrees(Math.atan2(
                        boatEntity.method_18798().method_10215(),
                        boatEntity.method_18798().method_10216()
                )) - 90f;
            }

            yaw %= 360f;

            if (yaw > 180f)
            {
                yaw = yaw - 360f;
            }

            float finalYaw = yaw;

            // First pass: class_1531 entities lacking method_16914, within a 60 degree cone and 70
            // blocks.
            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1531 && !e.method_16914())
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 60, 0, 70))
                    {
                        if(!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                        {
                            entities.add(e);
                        }
                    }
                }
            });

            // Non-player kinds nearby, 30 degrees and up to 15 blocks. The same four-kind test
            // recurs below at 60 degrees up to 30 blocks and at 90 degrees up to 50; all three of
            // these passes always run.
            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1545 || e instanceof class_1481 || (e instanceof class_1531 && !e.method_16914()) || e instanceof TowableEntity)
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 30, 0, 15))
                    {
                        if(!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                        {
                            entities.add(e);
                        }
                    }
                }
            });

            // Players riding a class_1690 that pass livingEntityCanBeTargeted, 12 to 70 blocks
            // away in a 30 degree cone. Players nearer than 12 are skipped here and in the 60
            // degree retry.
            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1309 livingEntity)
                {
                    if (e instanceof class_1657 && livingEntityCanBeTargeted(livingEntity) &&
                            getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 30, 12, 70) && e.method_5854() instanceof class_1690
                    )
                    {
                        if (!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                        {
                            entities.add(e);
                        }
                    }
                }
            });

            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1545 || e instanceof class_1481 || (e instanceof class_1531 && !e.method_16914()) || e instanceof TowableEntity)
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 60, 0, 30))
                    {
                        if(!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                        {
                            entities.add(e);
                        }
                    }
                }
            });

            // The 60 degree player pass runs only if the passes so far found nothing.
            if(entities.isEmpty())
            {
                selfPlayer.field_17892.method_18112().forEach( e ->
                {
                    if(e instanceof class_1309 livingEntity)
                    {
                        if (e instanceof class_1657 && livingEntityCanBeTargeted(livingEntity) &&
                                getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 60, 12, 70) && e.method_5854() instanceof class_1690
                        )
                        {
                            if (!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                            {
                                entities.add(e);
                            }
                        }
                    }
                });
            }

            selfPlayer.field_17892.method_18112().forEach( e ->
            {
                if(e instanceof class_1545 || e instanceof class_1481 || (e instanceof class_1531 && !e.method_16914()) || e instanceof TowableEntity)
                {
                    if(getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 90, 0, 50))
                    {
                        if(!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                        {
                            entities.add(e);
                        }
                    }
                }
            });

            // The final 90 degree player pass runs only on an empty list and drops the 12 block
            // minimum, so a close player is accepted only when nothing else qualified.
            if(entities.isEmpty())
            {
                selfPlayer.field_17892.method_18112().forEach( e ->
                {
                    if(e instanceof class_1309 livingEntity)
                    {
                        if (e instanceof class_1657 && livingEntityCanBeTargeted(livingEntity) &&
                                getEntityInView(toExclude, selfPlayer.method_19538(), pitch, finalYaw, e, 90, 0, 70) && e.method_5854() instanceof class_1690
                        )
                        {
                            if (!(e instanceof class_9817 leashable) || leashable.method_60952() == null)
                            {
                                entities.add(e);
                            }
                        }
                    }
                });
            }

            if(entities.isEmpty())
            {
                return null;
            }

            // Uses the same closest-wins selection as getFireballTarget. For example, a player 20
            // blocks dead ahead (third pass) and a class_1545 40 blocks away within 90 degrees
            // (sixth pass) both end up in the list, and the player wins on distance.
            class_1297 closestEntity = entities.getFirst();
            float closestEntityDis = 9999;

            for (class_1297 entity : entities)
            {
                float distance = selfPlayer.method_5739(entity);
                if (distance <= closestEntityDis)
                {
                    closestEntityDis = distance;
                    closestEntity = entity;
                }
            }

            return closestEntity;
        }
        return null;
    }

    /**
     * Tests whether an entity lies inside a view frustum placed at fromPos, facing fromYaw and
     * fromPitch, with fov as its field of view, and between minDistance and maxDistance from
     * fromPos. Entities in exclude are matched by method_5628 id, not by reference.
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
    )
    {
        if(exclude.stream().anyMatch(x -> x.method_5628() == entity.method_5628()))
        {
            return false;
        }
        // The straight-line distance check runs before any frustum is built, so out-of-range
        // entities return early.
        double distance = fromPos.method_1022(entity.method_19538());
        if (distance < minDistance || distance > maxDistance)
            return false;

        Quaternionf cameraQuaternionf = new Quaternionf();

        // Never use a wider view than the client's own field of view allows
        int clientFov = class_310.method_1551().field_1690.method_41808().method_41753();
        // With a client FOV of 70, requests for 60 and 90 both become 65, so getFireballTarget's
        // 60 and 90 degree passes then test the same cone.
        if(fov > clientFov-5)
        {
            fov = clientFov-5;
        }

        // Builds the rotation a camera facing that yaw and pitch would use: Y rotation by pi minus
        // the yaw in radians, and X rotation by minus the pitch. Conjugating then inverts it into
        // a view rotation.
        cameraQuaternionf.rotationYXZ(
                (float) Math.PI - (fromYaw * ((float) Math.PI / 180F)),
                -(fromPitch * ((float) Math.PI / 180F)),
                0.0F
        );
        cameraQuaternionf = cameraQuaternionf.conjugate(new Quaternionf());
        Matrix4f cameraRotationMatrix = new Matrix4f().rotation(cameraQuaternionf);
        // The projection comes from the game renderer's method_22973 at the clamped fov, so the
        // cone's shape follows the game's own projection.
        Matrix4f projectionMatrix = class_310.method_1551().field_1773.method_22973(fov);
        class_4604 cameraFrustum = new class_4604(cameraRotationMatrix, projectionMatrix);
        // The frustum is moved to fromPos, so the test is made from that point and not from the
        // real camera.
        cameraFrustum.method_23088(fromPos.field_1352, fromPos.field_1351, fromPos.field_1350);
        // A fixed cube 2 blocks wide, centred on the entity's position, is tested instead of the
        // entity's own bounds. The result therefore ignores the entity's size, and an entity just
        // outside the cone edge can still count.
        class_238 entityBoundBox = (
                new class_238(
                        entity.method_23317()-1,
                        entity.method_23318()-1,
                        entity.method_23321()-1,
                        entity.method_23317()+1,
                        entity.method_23318()+1,
                        entity.method_23321()+1
                )
        );

        // True when the cube falls at least partly inside the frustum.
        return cameraFrustum.method_23093(entityBoundBox);
    }

    /**
     * A living entity with GHOST_EFFECT is never targetable. A class_1657 must also ride a
     * class_1690, and if that boat's id is in BrsHandler.BRS_PER_BOAT_ID its value must be 0 or
     * less. Other living entities pass whenever they are not ghosted.
     */
    public static boolean livingEntityCanBeTargeted(class_1309 livingEntity){
        if(livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)){
            return false;
        }

        if(livingEntity instanceof class_1657) {
            if(!(livingEntity.method_5854() instanceof class_1690 boat)){
                return false;
            }

            // A boat missing from the map counts as targetable; a value of 0.5, for example,
            // excludes its rider.
            if(BrsHandler.BRS_PER_BOAT_ID.containsKey(boat.method_5628())){
                float brsState =  BrsHandler.BRS_PER_BOAT_ID.get(boat.method_5628());
                if(brsState > 0) {
                    return false;
                }
            }
        }

        return true;
    }
}
