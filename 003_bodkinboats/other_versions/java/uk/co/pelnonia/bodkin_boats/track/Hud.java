/*
 * Draws the in-boat racing overlay each frame: a horn charge bar and leash prompts, and then,
 * unless one of three suppressing conditions holds, a speedometer at the bottom centre with a
 * drift-angle dial to its right and a key-input dial to its left. Each drawing helper wraps its
 * transforms in push/pop pairs on the context's matrix stack. That way each helper starts from the
 * transform its caller set up and leaves it unchanged afterwards. Mode panels add a football
 * scoreline and a slither score with a countdown, chosen by the shared race state, track name and
 * scoreboard objectives. A separate public entry point draws the ready-check player list.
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
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

@Environment(EnvType.CLIENT)
public class Hud {
    /**
     * Texture identifiers in the mod's namespace. The speedometer and drift-arrow images are drawn
     * as 1024-pixel squares and the dial backgrounds and input arrows as 128-pixel squares, then
     * scaled down.
     */
    final private static class_2960 SPEEDOMETER_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/speedometer_bg.png");
    final private static class_2960 SPEEDOMETER_NEEDLE = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/speedometer_needle.png");
    final private static class_2960 EXTRA_BG = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/extra_bg.png");
    final private static class_2960 ROTATION_ARROW = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/rotation_arrow.png");
    final private static class_2960 INPUT_ARROW_ON = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/input_arrow_on.png");
    final private static class_2960 INPUT_ARROW_OFF = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/gui/input_arrow_off.png");

    /**
     * The horn bar and leash prompts are drawn before the early return. They therefore still show
     * when the rest of the cluster is suppressed.
     */
    public static void renderHudInBoat(class_332 context, class_9779 tickDeltaManager, class_1690 boatEntity, class_746 player){
        Hud.renderHornBar(context, boatEntity);

        Hud.renderLeashed(context, boatEntity, player);

        // Skips the dials and mode panels when the client-options flag checked here is set, when
        // race state is 4, or when the player has the loading-screen effect.
        if(class_310.method_1551().field_1690.field_1842 || BodkinBoatsClient.RACE_STATE == 4 || player.method_6059(BodkinBoats.LOADING_SCREEN_EFFECT)){
            return;
        }

        context.method_51448().method_22903();
        // Moves the origin to the horizontal centre, 60 pixels above the bottom edge. The
        // speedometer is drawn around this point, and the side dials are offset from it by 80
        // either side and 30 down.
        context.method_51448().method_46416((int)(context.method_51421() / 2.0f), context.method_51443() - 60, 0);

        Hud.renderSpeedometer(context, boatEntity);

        // This nested push lets the drift dial's offset be undone before the input dial applies
        // its own offset from the same centre.
        context.method_51448().method_22903();
        context.method_51448().method_46416(80, 30, 0);
        Hud.renderDriftAngle(context, boatEntity);
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        context.method_51448().method_46416(-80, 30, 0);
        Hud.renderInputs(context, boatEntity);
        context.method_51448().method_22909();

        // Pops the bottom-centre translation, so the mode panels below are positioned from the
        // screen's own origin.
        context.method_51448().method_22909();

        // The football score needs both the track name and a race state other than -1. The slither
        // panel is keyed on race state 10 alone.
        if(BodkinBoatsClient.TRACK_NAME.equals("Football") && BodkinBoatsClient.RACE_STATE != -1) {
            Hud.renderFootball(context, player);
        }

        if(BodkinBoatsClient.RACE_STATE == 10) {
            Hud.renderSlither(context, player);
        }
    }

    private static void renderSpeedometer(class_332 context, class_1690 boatEntity){
        context.method_51448().method_22903();
        // At one tenth scale, the 1024-pixel background and needle, centred by their -512 offsets,
        // appear about 102 pixels across.
        context.method_51448().method_22905(0.1f, 0.1f, 0.1f);

        RenderSystem.enableBlend();
        context.method_25290(SPEEDOMETER_BG, -512, -512, 0, 0, 1024, 1024, 1024, 1024);

        // Spreads 25 ticks evenly over a 270-degree arc: tick i sits at 135 + i*270/24 degrees, so
        // tick 0 is at 135 and tick 24 at 405. Ticks after index 13 use the second colour; the
        // rest are white.
        int segments = 25;

        for(int i = 0; i < segments; i++) {
            context.method_51448().method_22903();
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(135f + (i * 270f) / (segments - 1)));
            // Each 50 by 20 tick is pushed 420 scaled units out along its rotated x axis, about 42
            // pixels from the centre.
            context.method_51448().method_46416(420f, 0f, 0f);
            context.method_51737(0, -10, 50, 10, 0, (i > (13)) ? 0xff00d4f6 : 0xffffffff);
            context.method_51448().method_22909();
        }

        double rawSpeed = boatEntity.method_18798().method_1033();

        context.method_51448().method_22903();
        // The needle starts at -135 degrees and turns 75 degrees per unit of speed. A speed of 1.0
        // gives -60 degrees, and 3.6 reaches 135, the end of a 270-degree sweep.
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-135f + (float)(rawSpeed * 75.0d)));
        context.method_25290(SPEEDOMETER_NEEDLE, -512, -512, 0, 0, 1024, 1024, 1024, 1024);
        context.method_51448().method_22909();

        // The shown speed is the raw speed times 71.8, rounded. For example, 0.5 gives 35.9, shown
        // as 36 kph.
        String speedTxt = Math.round(rawSpeed * 71.8) + " kph";
        context.method_51448().method_22903();
        // Scaling by 10 cancels the one-tenth scale so the label renders at normal text size. It
        // is centred by offsetting half its width and placed 25 pixels below the dial centre.
        context.method_51448().method_22905(10, 10, 10);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(speedTxt), -(int)((float)class_310.method_1551().field_1772.method_1727(speedTxt) / 2.0f), 25, 0xffffff, false);
        context.method_51448().method_22909();

        context.method_51448().method_22909();
    }

    private static void renderDriftAngle(class_332 context, class_1690 boatEntity){
        context.method_51448().method_22903();

        context.method_51448().method_22903();
        // The 128-pixel background is rotated 45 degrees and shown at quarter scale, giving a
        // 32-pixel diamond.
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);

        RenderSystem.enableBlend();
        context.method_25290(EXTRA_BG, -64, -64, 0, 0, 128, 128, 128, 128);

        context.method_51448().method_22909();

        class_243 boatVel = boatEntity.method_18798();
        class_243 rotVec = boatEntity.method_5720();
        // The dot product feeds the angle through acos. The cross product is used only for its y
        // component, which decides which way the arrow is mirrored.
        double dotProduct = boatVel.method_1026(rotVec);
        class_243 crossProduct = boatVel.method_1036(rotVec);
        // Perpendicular vectors give acos(0), which is 90 degrees.
        double driftAngle = Math.toDegrees(Math.acos(dotProduct / boatVel.method_1033() * rotVec.method_1033()));

        context.method_51448().method_22903();
        // Shrinks the 1024-pixel arrow to about 34 by 36 pixels (1024 × 0.033 and × 0.035). It is
        // then offset in the scaled space and tilted 60 degrees about the x axis.
        context.method_51448().method_22905(0.033f, 0.035f, 0.035f);
        context.method_51448().method_46416(0.0f, -20f, 1000f);
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(60));
        // Mirror the arrow depending on which side the boat is drifting to
        context.method_25290(ROTATION_ARROW, -512, -512, 0, 0, 1024, 1024, (crossProduct.field_1351 < 0.0d) ? -1024 : 1024 , 1024);
        context.method_51448().method_22909();

        // The angle is drawn at normal text size, centred, with its top 5 pixels above the dial
        // centre.
        String yawSpeedTxt = "" + Math.round(driftAngle);
        context.method_51448().method_22903();
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(yawSpeedTxt), -(int)((float)class_310.method_1551().field_1772.method_1727(yawSpeedTxt) / 2.0f), -5, 0xffffff, false);
        context.method_51448().method_22909();

        context.method_51448().method_22909();
    }

    private static void renderInputs(class_332 context, class_1690 boatEntity){
        context.method_51448().method_22903();

        context.method_51448().method_22903();
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);

        RenderSystem.enableBlend();
        context.method_25290(EXTRA_BG, -64, -64, 0, 0, 128, 128, 128, 128);

        context.method_51448().method_22909();

        boolean pressingForward = ((BoatEntityAccess) boatEntity).getPressingForward();
        boolean pressingBack = ((BoatEntityAccess) boatEntity).getPressingBack();
        boolean pressingLeft = ((BoatEntityAccess) boatEntity).getPressingLeft();
        boolean pressingRight = ((BoatEntityAccess) boatEntity).getPressingRight();

        // The order matters because index i is rotated by -90*(i+1) degrees. Forward lands at -90
        // (straight up on screen), left at -180, back at -270 (down) and right at -360.
        boolean[] inputs = new boolean[]{
                pressingForward,
                pressingLeft,
                pressingBack,
                pressingRight
        };

        for(int i = 0; i < inputs.length; i++){
            context.method_51448().method_22903();

            context.method_51448().method_22905(0.09f, 0.09f, 0.09f);
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-90f * (i + 1)));
            // Each arrow sits 128 scaled units out, about 11.5 pixels from the centre at 0.09
            // scale. It is then turned a further 90 degrees before drawing, with the lit or unlit
            // texture chosen by its key state.
            context.method_51448().method_46416(128, 0, 0);
            context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(90));
            context.method_25290((inputs[i]) ? INPUT_ARROW_ON : INPUT_ARROW_OFF, -64, -64, 0, 0, 128, 128, 128, 128);

            context.method_51448().method_22909();
        }

        context.method_51448().method_22909();
    }

    private static void renderHornBar(class_332 context, class_1690 boatEntity){
        context.method_51448().method_22903();
        // The bar is centred horizontally at y 100 and drawn at one tenth scale, so its 1000 by 40
        // track appears 100 by 4 pixels.
        context.method_51448().method_46416((int)(context.method_51421() / 2.0f), 100, 0);
        context.method_51448().method_22905(0.1f, 0.1f, 0.1f);

        // A boat id with no entry falls back to a new HonkData.
        HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(boatEntity.method_5628(), new HonkData());

        // Nothing is drawn until honkBar exceeds 500.
        if(honkData.honkBar > 500) {
            // The width doubles the excess over 500. For example, honkBar 750 gives 500, so the
            // fill ends at x 0, the middle of the track. At 1000 the fill would reach the right
            // end.
            int honkBarWidth = (honkData.honkBar - 500) * 2;
            context.method_51737(-500, 0, 500, 40, 0, 0xff000000);
            // The fill is red once honkBar passes 750 and yellow below that.
            if(honkData.honkBar > 750){
                context.method_51737(-500, 0, honkBarWidth - 500, 40, 0, 0xffff0000);
            }
            else{
                context.method_51737(-500, 0, honkBarWidth - 500, 40, 0, 0xffffff00);
            }
        }

        context.method_51448().method_22909();
    }

    /**
     * Every player in the client world gets a row at half scale. Each row moves down 16 scaled
     * units, and the translations accumulate inside one push, so a single pop restores the
     * transform.
     */
    public static void renderReadyCheck(class_332 context, class_746 clientPlayer){
        if(class_310.method_1551().field_1690.field_1842){
            return;
        }
        
        context.method_51448().method_22903();
        context.method_51448().method_22905(0.5f, 0.5f, 0.5f);
        context.method_51448().method_46416(0, 5, 0);
        context.method_51737(0, -3, 300, 12, 0, 0x55000000);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Ready check, type /ready to ready up"), 10, 0, 0xffffff, false);

        for(class_1657 player : clientPlayer.method_37908().method_18456()){
            context.method_51448().method_46416(0, 16, 0);
            String readyStatus;
            int readyColor;
            // Players standing within 2.5 blocks of the media room centre are not participating
            if(player.method_23317() >= BodkinBoatsClient.MEDIA_ROOM.method_10263() + 0.5f - 2.5f &&
                    player.method_23317() <= BodkinBoatsClient.MEDIA_ROOM.method_10263() + 0.5f + 2.5f &&
                    player.method_23318() >= BodkinBoatsClient.MEDIA_ROOM.method_10264() + 0.5f - 2.5f &&
                    player.method_23318() <= BodkinBoatsClient.MEDIA_ROOM.method_10264() + 0.5f + 2.5f &&
                    player.method_23321() >= BodkinBoatsClient.MEDIA_ROOM.method_10260() + 0.5f - 2.5f &&
                    player.method_23321() <= BodkinBoatsClient.MEDIA_ROOM.method_10260() + 0.5f + 2.5f
            ){
                readyStatus = "Not participating - in media room";
                readyColor = 0xff0000ff;
            }
            else if(player.field_5960){
                readyStatus = "Not participating - spectator";
                readyColor = 0xff0000ff;
            }
            else if (player.method_6059(BodkinBoats.READY_EFFECT)) {
                readyStatus = "Ready";
                readyColor = 0xff00ff00;
            }
            else {
                readyStatus = "Not ready";
                readyColor = 0xffff0000;
            }
            context.method_51737(0, -3, 300, 12, 0, 0x55000000);
            // The name is drawn at x 10 and the status at x 120, both in the row colour.
            // requireNonNull throws if the display name is null.
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(Objects.requireNonNull(player.method_5476()).getString() + ":"), 10, 0, readyColor, false);
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(readyStatus), 120, 0, readyColor, false);
        }

        context.method_51448().method_22909();
    }

    private static void renderLeashed(class_332 context, class_1690 boatEntity, class_746 player) {
        boolean someoneElseLeashedOnToYou = false;
        boolean somthingElseLeashedOnToYou = false;
        // Scans every entity in the client world for leashables whose holder id matches the player
        // or the boat. Attached boats and players set the first flag; any other entity sets the
        // second.
        for(class_1297 entity : ((class_638)(boatEntity.method_37908())).method_18112()){
            if(entity instanceof class_9817 leashable){
                class_1297 leashedTo = leashable.method_60952();
                if(leashedTo != null
                        && (leashedTo.method_5628() == player.method_5628() || leashedTo.method_5628() == boatEntity.method_5628())
                ){
                    if(entity instanceof class_1690 || entity instanceof class_1657){
                        someoneElseLeashedOnToYou = true;
                    }
                    else {
                        somthingElseLeashedOnToYou = true;
                    }
                }
            }
        }

        // The single prompt shows when method_60953 is true for the boat or a non-boat, non-player
        // entity is attached. Only otherwise does a boat or player attachment get the warning,
        // hold prompt and charge bar.
        if(boatEntity.method_60953() || somthingElseLeashedOnToYou){
            context.method_51448().method_22903();
            context.method_51448().method_46416((int)(context.method_51421() / 2.0f), 150, 0);
            class_2561 text = class_2561.method_30163("Honk to detach");
            context.method_51439(class_310.method_1551().field_1772, text, -(int)((float)class_310.method_1551().field_1772.method_27525(text) / 2.0f), 25, 0xf93509, true);
            context.method_51448().method_22909();
        }
        else if(someoneElseLeashedOnToYou){
            context.method_51448().method_22903();
            context.method_51448().method_46416((int)(context.method_51421() / 2.0f), 150, 0);
            class_2561 text = class_2561.method_30163("Someone has latched on yo you!");
            context.method_51439(class_310.method_1551().field_1772, text, -(int)((float)class_310.method_1551().field_1772.method_27525(text) / 2.0f), 0, 0x773509, true);
            class_2561 holdText = class_2561.method_30163("HOLD Honk to detach");
            context.method_51439(class_310.method_1551().field_1772, holdText, -(int)((float)class_310.method_1551().field_1772.method_27525(holdText) / 2.0f), 25, 0xf93509, true);

            context.method_51448().method_22903();
            // The bar is drawn 100 pixels below the prompt origin at one fifth scale, so the 1000
            // by 40 track appears 200 by 8 pixels.
            context.method_51448().method_46416(0.0f, 100.0f, 0.0f);
            context.method_51448().method_22905(0.2f, 0.2f, 0.2f);

            HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(boatEntity.method_5628(), new HonkData());

            context.method_51737(-500, 0, 500, 40, 0, 0xff000000);
            // The fill width is honkBar × 2.3, rounded. A value of 200 gives 460, ending at x -40;
            // a value near 435 fills the whole track.
            context.method_51737(-500, 0, Math.round(honkData.honkBar * 2.3f) - 500, 40, 0, 0xffffff00);
            context.method_51448().method_22909();

            context.method_51448().method_22909();
        }
    }

    private static void renderFootball(class_332 context, class_746 player){

        // Returns without drawing if the "goals" objective or either team is absent.
        class_266 objective = player.method_37908().method_8428().method_1170("goals");
        if(objective == null){
            return;
        }

        class_268 redTeam = player.method_37908().method_8428().method_1153("Red");
        class_268 blueTeam = player.method_37908().method_8428().method_1153("Blue");

        if(redTeam == null || blueTeam == null){
            return;
        }

        int redScore = 0;
        int blueScore = 0;

        // Sums each player's goals score into the team total whose team object equals theirs. A
        // player on neither team adds nothing.
        for(class_1657 p : player.method_37908().method_18456()){
            class_9014 score = p.method_7327().method_1180(p, objective);

            if(Objects.equals(p.method_5781(), redTeam)) {
                redScore += score.method_55409();
            }

            if(Objects.equals(p.method_5781(), blueTeam)) {
                blueScore += score.method_55409();
            }
        }

        context.method_51448().method_22903();
        context.method_51448().method_46416((int)(context.method_51421() / 2.0f), 15, 0);
        context.method_51448().method_22905(2.0f, 2.0f, 2.0f);
        // At double scale, the red score is centred 10 units left of centre and the blue 10 right,
        // with a grey dash between them.
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(redScore + ""), -10 - (int)((float)class_310.method_1551().field_1772.method_1727(redScore + "") / 2.0f), 0, 0xff0000, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("-"), -(int)((float)class_310.method_1551().field_1772.method_1727("-") / 2.0f), 0, 0xaaaaaa, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(blueScore + ""), 10 - (int)((float)class_310.method_1551().field_1772.method_1727(blueScore + "") / 2.0f), 0, 0x0000ff, false);

        // Scaling by 0.25 on top of the 2x gives half-size text, placed 10 pixels above the
        // scores. MAX_LAPS serves as the goal target.
        context.method_51448().method_22905(0.25f, 0.25f, 0.25f);
        class_2561 txt = class_2561.method_30163("First to " + BodkinBoatsClient.MAX_LAPS + " goals wins");
        context.method_51439(class_310.method_1551().field_1772, txt, -(int)((float)class_310.method_1551().field_1772.method_27525(txt) / 2.0f), -20, 0xffffff, false);
        context.method_51448().method_22909();
    }

    private static void renderSlither(class_332 context, class_746 player){

        // The panel is hidden while QUESTION_MARK_SPINNING is set or when no "score" objective
        // exists.
        if(ClientEquippedPowerUpHandler.QUESTION_MARK_SPINNING != null){
            return;
        }

        class_266 objective = player.method_37908().method_8428().method_1170("score");
        if(objective == null){
            return;
        }

        class_9014 score = player.method_7327().method_1180(player, objective);

        context.method_51448().method_22903();
        // The panel drops from y 10 to y 30 when a power-up is equipped.
        context.method_51448().method_46416((int)(context.method_51421() / 2.0f), (ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP == null) ? 10 : 30, 0);
        class_2561 txt = class_2561.method_30163("Score: " + score.method_55409());
        context.method_51439(class_310.method_1551().field_1772, txt, -(int)((float)class_310.method_1551().field_1772.method_27525(txt) / 2.0f), 0, 0x008800, false);

        // The round ends 900000 ms (15 minutes) after RACE_STATE_TIMESTAMP, measured against
        // NtpTimeSync time and clamped at zero.
        long endTime = BodkinBoatsClient.RACE_STATE_TIMESTAMP + 900000L;
        long timeRemaining = (endTime - NtpTimeSync.getTrueTime());
        if (timeRemaining < 0L) {
            timeRemaining = 0;
        }

        int secondsRemaining = (int) (timeRemaining / 1000);
        String timeRemainingStr = "" + secondsRemaining;
        // Above 60 seconds the time shows as m:ss, so 754 seconds gives 12:34. At 60 seconds or
        // fewer it is a bare count.
        if(secondsRemaining > 60) {
            timeRemainingStr = (secondsRemaining / 60) + ":" + String.format("%02d", (secondsRemaining % 60));
        }
        class_2561 timeTxt = class_2561.method_30163("Time remaining: " + timeRemainingStr);
        context.method_51439(class_310.method_1551().field_1772, timeTxt, -(int)((float)class_310.method_1551().field_1772.method_27525(timeTxt) / 2.0f), 15, 0xffaa00, false);
        context.method_51448().method_22909();
    }
}
