/*
 * Draws the client HUD shown while riding a boat, plus a separate ready-check list.
 * renderHudInBoat is the entry point: it always draws the horn-overload bar and the leash prompts,
 * then, unless the HUD is hidden, RACE_STATE is 4 or the player has the loading-screen effect, it
 * draws a speedometer at bottom centre with a drift dial to its right and an input dial to its
 * left, then mode panels chosen by TRACK_NAME and RACE_STATE. All drawing goes through the
 * context's matrix stack, and every helper pops exactly what it pushes, so each one starts from
 * the transform its caller set. Data is read from static fields on BodkinBoatsClient, HornHandler
 * and ClientEquippedPowerUpHandler, from the boat's accessor mixin and from the scoreboard.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_9014;
import net.minecraft.class_9779;
import net.minecraft.class_9817;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowablePackageDestination;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

/**
 * Client-only holder of static drawing helpers; the texture identifiers below are its only fields
 * and are built once.
 */
@Environment(EnvType.CLIENT)
public class Hud {

    /**
     * Dial textures are 1024 square and are drawn centred on the origin at 0.1 scale, so each
     * appears about 102 pixels across.
     */
    private static final class_2960 SPEEDOMETER_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/speedometer_bg.png");
    private static final class_2960 SPEEDOMETER_NEEDLE = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/speedometer_needle.png");

    private static final class_2960 EXTRA_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/extra_bg.png");
    private static final class_2960 ROTATION_ARROW = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/rotation_arrow.png");

    private static final class_2960 INPUT_ARROW_ON = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/input_arrow_on.png");
    private static final class_2960 INPUT_ARROW_OFF = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/input_arrow_off.png");

    /**
     * Horn and leash panels are drawn before the early return, so they show even when the HUD is
     * hidden or RACE_STATE is 4.
     */
    public static void renderHudInBoat(class_332 context, class_9779 tickCounter, class_1690 boatEntity, class_746 player) {

        renderHornBar(context, boatEntity);
        renderLeashed(context, boatEntity, player);

        // Any one of these three conditions suppresses the speedometer, the dials and every mode
        // panel for this frame.
        if(class_310.method_1551().field_1690.field_1842 || BodkinBoatsClient.RACE_STATE == 4 || player.method_6059(BodkinBoats.LOADING_SCREEN_EFFECT)) {
            return;
        }

        context.method_51448().method_22903();
        // Moves the origin to bottom centre, 60 pixels up; the speedometer draws around this
        // point, and the two side dials sit 80 pixels either side of it and 30 pixels below.
        context.method_51448().method_46416(
            (int) (context.method_51421() / 2.0f), context.method_51443() - 60.0f, 0.0f
        );
        renderSpeedometer(context, boatEntity);

        context.method_51448().method_22903();
        context.method_51448().method_46416(80.0f, 30.0f, 0.0f);
        renderDriftAngle(context, boatEntity);
        context.method_51448().method_22909();
        context.method_51448().method_22903();
        context.method_51448().method_46416(-80.0f, 30.0f, 0.0f);
        renderInputs(context, boatEntity);
        context.method_51448().method_22909();
        // This second pop closes the push made before the speedometer translate, restoring the
        // caller's transform before the mode panels.
        context.method_51448().method_22909();

        // The football score shows only on the track named Football and only while RACE_STATE is
        // not -1.
        if(BodkinBoatsClient.TRACK_NAME.equals("Football") && BodkinBoatsClient.RACE_STATE != -1) {
            renderFootball(context, player);
        }

        if(BodkinBoatsClient.RACE_STATE == 10) {
            renderSlither(context, player);
        }

        if(BodkinBoatsClient.RACE_STATE == 11) {
            renderPackageDelivery(context, player);
        }
    }

    /**
     * Builds the speedometer from a background texture, a ring of tick marks, a rotated needle
     * texture and a centred speed label, all inside one 0.1 scale.
     */
    private static void renderSpeedometer(class_332 context, class_1690 boatEntity) {
        context.method_51448().method_22903();
        context.method_51448().method_22905(0.1f, 0.1f, 0.1f);
        RenderSystem.enableBlend();
        context.method_25290(SPEEDOMETER_BG, -512, -512, 0, 0, 1024, 1024, 1024, 1024);

        int segments = 25;
        // Spreads 25 ticks over 270 degrees, one every 11.25 degrees: tick 0 sits at 135 degrees
        // and tick 24 at 405, which is 45 degrees. Each tick is a 50 by 20 bar pushed 420 units
        // out from the centre.
        for(int i = 0; i < segments; i++){
            context.method_51448().method_22903();
            context.method_51448().method_22907(
                class_7833.field_40718.rotationDegrees(
                    135 + ((float)( i * 270) / (segments - 1))
                )
            );

            context.method_51448().method_46416(420f, 0f, 0f);
            // Ticks 14 through 24, eleven in all, use the 0xff00d4f6 colour; ticks 0 to 13 use -1,
            // which is opaque white.
            context.method_51737(0,-10, 50, 10, 0, i > 13 ? 0xff00d4f6: -1);
            context.method_51448().method_22909();
        }

        double rawSpeed = boatEntity.method_18798().method_1033();
        context.method_51448().method_22903();
        // Needle angle grows linearly with velocity length: a speed of 0 gives -135 degrees and a
        // speed of 1.8 gives 0 degrees. No clamp is applied, so a high enough speed turns the
        // needle past the end of the ring.
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-135 + ((float)(rawSpeed * 75))));
        context.method_25290(SPEEDOMETER_NEEDLE, -512, -512, 0, 0, 1024, 1024, 1024, 1024);
        context.method_51448().method_22909();

        // Velocity length times 71.8, rounded; for example, a length of 1.0 shows "72 kph".
        String speedTxt = Math.round(rawSpeed * 71.8) + " kph";
        context.method_51448().method_22903();
        // Scaling by 10 inside the 0.1 scale returns the label to normal text size, and the x
        // offset of minus half the width centres it.
        context.method_51448().method_22905(10.0f, 10.0f, 10.0f);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(speedTxt),
            -(int) (class_310.method_1551().field_1772.method_1727(speedTxt) / 2.0f), 25, 0xFFFFFF, false);
        context.method_51448().method_22909();

        context.method_51448().method_22909();
    }

    /**
     * Draws a diamond background, a tilted arrow mirrored according to the side the boat is
     * sliding toward, and a centred number for the angle between the velocity and the facing
     * vector.
     */
    private static void renderDriftAngle(class_332 context, class_1690 boatEntity) {
        context.method_51448().method_22903();
        context.method_51448().method_22903();
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45.0f));
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);
        RenderSystem.enableBlend();
        // The 45 degree turn makes the square background a diamond; at 0.25 scale the 128 texture
        // covers 32 pixels.
        context.method_25290(EXTRA_BG, -64, -64, 0, 0, 128, 128, 128, 128);
        context.method_51448().method_22909();

        class_243 boatVel = boatEntity.method_18798();
        class_243 rotVec = boatEntity.method_5720();


        // Only the cross product's y sign is read below, so it sets the arrow's side while the dot
        // product sets the number shown.
        double dotProduct = boatVel.method_1026(rotVec);
        class_243 crossProduct = boatVel.method_1036(rotVec);

        double driftAngle = Math.toDegrees(Math.acos(dotProduct / boatVel.method_1033() * rotVec.method_1033()));

        context.method_51448().method_22903();
        context.method_51448().method_22905(0.033f, 0.035f, 0.035f);
        // The z offset of 1000 places the arrow in front of the background, and the 60 degree turn
        // about X tilts it toward the viewer.
        context.method_51448().method_46416(0,-20f, 1000.0f);
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(60.0f));
        // A negative texture width is passed when the cross product's y is below zero, which draws
        // the arrow in its mirrored orientation.
        context.method_25290(ROTATION_ARROW, -512, -512, 0, 0, 1024, 1024,
            crossProduct.field_1351 < 0 ? -1024 : 1024, 1024);
        context.method_51448().method_22909();


        String yawSpeedTxt = "" + Math.round(driftAngle);
        context.method_51448().method_22903();
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(yawSpeedTxt),
            -(int) (class_310.method_1551().field_1772.method_1727(yawSpeedTxt) / 2.0f), -5, 0xFFFFFF, false);
        context.method_51448().method_22909();
        context.method_51448().method_22909();
    }

    /**
     * Draws four arrows around a diamond background, each lit or unlit according to the boat's
     * pressed-key flags read through the accessor mixin.
     */
    private static void renderInputs(class_332 context, class_1690 boatEntity) {
        context.method_51448().method_22903();
        context.method_51448().method_22903();
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45.0f));
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);
        RenderSystem.enableBlend();
        context.method_25290(EXTRA_BG, -64, -64, 0, 0, 128, 128, 128, 128);
        context.method_51448().method_22909();

        boolean pressingForward = ((BoatEntityAccess) boatEntity).getPressingForward();
        boolean pressingBack = ((BoatEntityAccess) boatEntity).getPressingBack();
        boolean pressingLeft = ((BoatEntityAccess) boatEntity).getPressingLeft();
        boolean pressingRight = ((BoatEntityAccess) boatEntity).getPressingRight();

        // The order of this array fixes where each arrow is placed by the loop below, so
        // reordering it moves the arrows.
        boolean[] inputs = new boolean[] {
                pressingForward,
                pressingLeft,
                pressingBack,
                pressingRight
        };

        for(int i = 0; i < inputs.length; i++) {
            context.method_51448().method_22903();
            context.method_51448().method_22905(0.09f, 0.09f, 0.09f);
            // Rotating by -90 degrees times (i + 1) before the 128 push, with screen y pointing
            // down, places forward at the top, left on the left, back at the bottom and right on
            // the right. The extra 90 degree turn then orients each arrow texture.
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-90f * (i+1)));
            context.method_51448().method_46416(128f, 0f, 0f);
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(90));
            context.method_25290(inputs[i] ? INPUT_ARROW_ON : INPUT_ARROW_OFF, -64, -64, 0, 0, 128, 128, 128, 128);
            context.method_51448().method_22909();
        }

        context.method_51448().method_22909();
    }

    /**
     * Shows a horn-overload bar near the top centre once the boat's honkBar passes 500, and a
     * warning message once it passes 750.
     */
    private static void renderHornBar(class_332 context, class_1690 boatEntity) {
        context.method_51448().method_22903();
        context.method_51448().method_46416((int) (context.method_51421() / 2.0f), 100, 0);
        context.method_51448().method_22905(0.1f, 0.1f, 0.1f);

        // Falls back to a new HonkData when HornHandler has no entry for this boat's id, so the
        // threshold checks below always have a value to read.
        HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(boatEntity.method_5628(), new HonkData());

        if(honkData.honkBar > 500) {
            // Bar width grows by 2 per unit over 500 and is measured from the left edge at -500;
            // honkBar 600 fills from -500 to -300, and 1000 fills the whole black track up to 500.
            int honkBarWidth = (honkData.honkBar - 500) * 2;

            context.method_51737(-500, 0, 500, 40, 0, 0xFF000000);
            // The bar turns red above 750, the same threshold that shows the warning text below;
            // between 501 and 750 it is yellow.
            if(honkData.honkBar > 750) {
                context.method_51737(-500, 0, honkBarWidth - 500, 40, 0, 0xFFFF0000);
            }
            else {
                context.method_51737(-500, 0, honkBarWidth - 500, 40, 0, 0xFFFFFF00);
            }
        }

        context.method_51448().method_22909();

        // The message is drawn after the pop, so it uses the unscaled origin at double size in the
        // top left corner rather than the bar's 0.1 scale.
        if(honkData.honkBar > 750) {
            context.method_51448().method_22903();
            context.method_51448().method_22905(2, 2, 2);
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("You have honked soo much your car has stopped working"),
                    10, 10, 0xff0022, false);
            context.method_51448().method_22909();
        }
    }

    /**
     * Lists every player in the client world with a ready status, on half-scale rows under a
     * header line, skipped entirely while the HUD is hidden.
     */
    public static void renderReadyCheck(class_332 context, class_746 clientPlayer) {
        if(class_310.method_1551().field_1690.field_1842) {
            return;
        }

        context.method_51448().method_22903();

        context.method_51448().method_22905(0.5f, 0.5f, 0.5f);
        context.method_51448().method_46416(0,5,0);
        context.method_51737(0,-3, 300, 12, 0, 0x55000000);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Ready check, type /ready to ready up"),
            10, 0, 0xFFFFFF, false);

        for(class_1657 player : clientPlayer.method_37908().method_18456()){

            // Each translate adds to the previous ones inside one push, so player rows stack 16
            // units apart below the header.
            context.method_51448().method_46416(0, 16.0f,0);

            String readyStatus;
            int readyColor;

            // Tests whether the player stands inside a 5 by 5 by 5 box centred on the middle of
            // the MEDIA_ROOM block, that is, within 2.5 of its centre plus 0.5 on each axis.
            if(
                player.method_23317() >= BodkinBoatsClient.MEDIA_ROOM.method_10263()+0.5f - 2.5f &&
                player.method_23317() <= BodkinBoatsClient.MEDIA_ROOM.method_10263()+0.5f + 2.5f &&
                    player.method_23318() >= BodkinBoatsClient.MEDIA_ROOM.method_10264()+0.5f - 2.5f &&
                    player.method_23318() <= BodkinBoatsClient.MEDIA_ROOM.method_10264()+0.5f + 2.5f &&
                    player.method_23321() >= BodkinBoatsClient.MEDIA_ROOM.method_10260()+0.5f - 2.5f &&
                    player.method_23321() <= BodkinBoatsClient.MEDIA_ROOM.method_10260()+0.5f + 2.5f
            ) {
                readyStatus = "Not participating - in media room";
                readyColor = 0xFF0000FF;
            }
            else if (player.field_5960) {
                readyStatus = "Not participating - spectator";
                readyColor = 0xFF0000FF;
            }
            else if (
                player.method_6059(BodkinBoats.READY_EFFECT)
            ) {
                readyStatus = "Ready";
                readyColor = 0xFF00FF00;
            }
            else {
                readyStatus = "Not ready";
                readyColor = 0xFFFF0000;
            }

            context.method_51737(0,-3, 300, 12, 0, 0x55000000);
            // Objects.requireNonNull throws if a player's display name is null, which ends drawing
            // of the whole list for that frame.
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(Objects.requireNonNull(player.method_5476()).getString() + ":"),
                    10, 0, readyColor, false);
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(readyStatus),
                    120, 0, readyColor, false);
        }

        context.method_51448().method_22909();
    }

    /**
     * Shows a detach prompt: "Honk to detach" when the boat's method_60953 check holds or any
     * non-boat, non-player entity is tied to this player or boat; otherwise, if a boat or player
     * is tied on, a two-line warning with a progress bar.
     */
    private static void renderLeashed(class_332 context, class_1690 boatEntity, class_746 player) {
        boolean someoneElseLeashedOnToYou = false;
        boolean somthingElseLeashedOnToYou = false;

        // Scans every entity in the client world each frame, so the cost grows with the number of
        // loaded entities.
        for(class_1297 entity : ((class_638) boatEntity.method_37908()).method_18112()){
            if(entity instanceof class_9817 leashable){
                class_1297 lh = leashable.method_60952();

                if(lh == null){
                    continue;
                }

                // Holders are matched by entity id, so an entity counts when its holder is either
                // this player or this boat.
                if(!(lh.method_5628() == player.method_5628() || lh.method_5628() == boatEntity.method_5628())){
                        continue;
                }

                // Boats and players set the "someone" flag, which leads to the hold prompt; any
                // other leashable sets the "something" flag, which leads to the simpler prompt.
                if(entity instanceof class_1690 || entity instanceof class_1657){
                    someoneElseLeashedOnToYou = true;
                }
                else {
                    somthingElseLeashedOnToYou = true;
                }
            }
        }

        // This branch wins over the "someone" branch, so the hold prompt and its bar show only
        // when neither condition here holds.
        if(boatEntity.method_60953() || somthingElseLeashedOnToYou) {
            context.method_51448().method_22903();
            context.method_51448().method_46416((int) (context.method_51421() / 2.0f), 150, 0);
            class_2561 text = class_2561.method_30163("Honk to detach");
            context.method_51439(class_310.method_1551().field_1772, text,
                    -(int) (class_310.method_1551().field_1772.method_27525(text) / 2.0f), 25, 0xf93509, true);
            context.method_51448().method_22909();
        }
        else{
            if(someoneElseLeashedOnToYou){
                context.method_51448().method_22903();
                context.method_51448().method_46416((int) (context.method_51421() / 2.0f), 150, 0);
                class_2561 someoneText = class_2561.method_30163("Someone has latched on yo you!");
                context.method_51439(class_310.method_1551().field_1772, someoneText,
                    -(int) (class_310.method_1551().field_1772.method_27525(someoneText) / 2.0f), 0, 0x773509, true);
                class_2561 holdText = class_2561.method_30163("HOLD Honk to detach");
                context.method_51439(class_310.method_1551().field_1772, holdText,
                    -(int) (class_310.method_1551().field_1772.method_27525(holdText) / 2.0f), 25, 0xf93509, true);

                context.method_51448().method_22903();
                context.method_51448().method_46416(0, 100, 0);
                context.method_51448().method_22905(0.2f, 0.2f, 0.2f);
                HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(boatEntity.method_5628(), new HonkData());
                context.method_51737(-500, 0, 500, 40, 0, 0xFF000000);
                // Fill width is honkBar times 2.3, measured from -500; honkBar 0 draws nothing,
                // and about 435 reaches the right edge at 500 with no clamp beyond that.
                context.method_51737(-500, 0, Math.round(honkData.honkBar * 2.3f) - 500, 40, 0, 0xFFFFFF00);
                context.method_51448().method_22909();

                // This pop matches the push made before the centre translate, after the inner push
                // for the bar has been closed.
                context.method_51448().method_22909();
            }
        }
    }

    /**
     * Shows the red and blue goal totals with a dash between them at top centre, and a line naming
     * the goal target below them.
     */
    private static void renderFootball(class_332 context, class_746 player){
        class_266 objective = player.method_37908().method_8428().method_1170("goals");
        if(objective == null){
            return;
        }

        class_268 redTeam = player.method_37908().method_8428().method_1153("Red");
        class_268 blueTeam = player.method_37908().method_8428().method_1153("Blue");

        // Nothing is drawn unless the "goals" objective and both the Red and Blue teams exist.
        if(redTeam == null || blueTeam == null){
            return;
        }

        int redScore = 0;
        int blueScore = 0;

        for(class_1657 p : player.method_37908().method_18456()) {
            // Each player's "goals" score is added to their team's total; players on neither team
            // contribute nothing.
            class_9014 score = p.method_7327().method_1180(p, objective);

            if(Objects.equals(p.method_5781(), redTeam)) {
                redScore += score.method_55409();
            }

            if(Objects.equals(p.method_5781(), blueTeam)) {
                blueScore += score.method_55409();
            }
        }

        context.method_51448().method_22903();
        context.method_51448().method_46416((int) (context.method_51421() / 2.0f), 15, 0);

        context.method_51448().method_22905(2, 2, 2);

        // At double scale the red total is centred 10 units left of the dash and the blue total 10
        // units right of it.
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(redScore + ""),
                -10 - (int) (class_310.method_1551().field_1772.method_1727(redScore + "") / 2.0f), 0, 0xFF0000, false);


        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("-"),
                -(int) (class_310.method_1551().field_1772.method_1727("-") / 2.0f), 0, 0xAAAAAA, false);


        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(blueScore + ""),
                10 - (int) (class_310.method_1551().field_1772.method_1727(blueScore + "") / 2.0f), 0, 0x0000FF, false);


        // Combined with the earlier 2x scale this gives half-size text, drawn above the score
        // line.
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);
        // MAX_LAPS is used here as the number of goals needed to win.
        class_2561 txt = class_2561.method_30163("First to " + BodkinBoatsClient.MAX_LAPS + " goals wins");
        context.method_51439(class_310.method_1551().field_1772, txt,
                -(int) (class_310.method_1551().field_1772.method_27525(txt) / 2.0f), -20, 0xFFFFFF, false);

        context.method_51448().method_22909();
    }

    /**
     * Shows the player's "score" objective value and a countdown, both hidden while a power-up
     * question mark is spinning.
     */
    private static void renderSlither(class_332 context, class_746 player) {
        if(ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING != null) {
            return;
        }

        class_266 objective = player.method_37908().method_8428().method_1170("score");
        if(objective == null){
            return;
        }

        class_9014 score = player.method_7327().method_1180(player, objective);

        context.method_51448().method_22903();
        context.method_51448().method_46416((int) (context.method_51421() / 2.0f),
                ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == null ? 10: 30.0f,
                0);

        class_2561 scoreTxt = class_2561.method_30163("Score: " + score.method_55409());
        context.method_51439(class_310.method_1551().field_1772, scoreTxt,
                -(int) (class_310.method_1551().field_1772.method_27525(scoreTxt) / 2.0f), 0, 0x008800, false);

        // The round lasts 600000 ms, ten minutes from RACE_STATE_TIMESTAMP, measured against
        // NTP-synchronised time; the result is clamped at zero.
        long endTime = BodkinBoatsClient.RACE_STATE_TIMESTAMP + 600_000L;
        long timeRemaining = endTime - NtpTimeSync.getTrueTime();

        if(timeRemaining < 0) {
            timeRemaining = 0;
        }

        int secondsRemaining = (int) (timeRemaining / 1000);

        String timeRemainingStr = secondsRemaining + "";

        // Above 60 seconds the time shows as minutes and zero-padded seconds, so 125 seconds shows
        // "2:05"; 60 seconds and below show the plain count, so 60 shows "60".
        if(secondsRemaining > 60) {
            timeRemainingStr = secondsRemaining / 60 + ":" + String.format("%02d", secondsRemaining % 60);
        }

        class_2561 timeTxt = class_2561.method_30163("Time remaining: " + timeRemainingStr);
        context.method_51439(class_310.method_1551().field_1772, timeTxt,
                -(int) (class_310.method_1551().field_1772.method_27525(timeTxt) / 2.0f), 15, 0xffaa00, false);

        context.method_51448().method_22909();
    }

    /**
     * Draws the same score and ten-minute countdown as the slither panel, then lists the
     * destination of each package towed by this player or boat.
     */
    private static void renderPackageDelivery(class_332 context, class_746 player) {
        if(ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING != null) {
            return;
        }

        class_266 objective = player.method_37908().method_8428().method_1170("score");
        if(objective == null){
            return;
        }

        class_9014 score = player.method_7327().method_1180(player, objective);

        context.method_51448().method_22903();
        context.method_51448().method_46416((int) (context.method_51421() / 2.0f),
            ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == null ? 10: 30.0f,
            0);

        class_2561 scoreTxt = class_2561.method_30163("Score: " + score.method_55409());
        context.method_51439(class_310.method_1551().field_1772, scoreTxt,
            -(int) (class_310.method_1551().field_1772.method_27525(scoreTxt) / 2.0f), 0, 0x008800, false);

        long endTime = BodkinBoatsClient.RACE_STATE_TIMESTAMP + 600_000L;
        long timeRemaining = endTime - NtpTimeSync.getTrueTime();

        if(timeRemaining < 0) {
            timeRemaining = 0;
        }

        int secondsRemaining = (int) (timeRemaining / 1000);

        String timeRemainingStr = secondsRemaining + "";

        if(secondsRemaining > 60) {
            timeRemainingStr = secondsRemaining / 60 + ":" + String.format("%02d", secondsRemaining % 60);
        }

        class_2561 timeTxt = class_2561.method_30163("Time remaining: " + timeRemainingStr);
        context.method_51439(class_310.method_1551().field_1772, timeTxt,
            -(int) (class_310.method_1551().field_1772.method_27525(timeTxt) / 2.0f), 15, 0xffaa00, false);

        context.method_51448().method_22909();

        //what package destination is fastened ?
        if(player.method_5854() instanceof class_1690 boat) {
            context.method_51448().method_22903();
            // Searches a box expanded by 100 blocks around the boat, leaving out the boat itself.
            for(class_1297 otherEntity : boat.method_37908().method_8335(boat, boat.method_5829().method_1014(100))){
                if(otherEntity instanceof TowableEntity towableEntity) {
                    class_1297 lh = towableEntity.method_60952();

                    if(lh == null){
                        continue;
                    }

                    if(!(lh.method_5628() == player.method_5628() || lh.method_5628() == boat.method_5628())){
                        continue;
                    }

                    // The package's destination flag is used as an index into the
                    // TowablePackageDestination values.
                    TowablePackageDestination towablePackageDestination = TowablePackageDestination.values()[towableEntity.getPackageDestinationFlag()];

                    class_2561 destinationName = class_2561.method_30163("Deliver to: " + towablePackageDestination.name);
                    context.method_51439(class_310.method_1551().field_1772, destinationName,
                        50, 100, 0xffaa00, false);

                    // Each drawn label shifts the origin 100 pixels right, so several towed
                    // packages appear side by side at a height of 100.
                    context.method_51448().method_46416(100, 0, 0);
                }
            }
            // This single pop undoes every per-label shift made inside the loop.
            context.method_51448().method_22909();
        }
    }
}
