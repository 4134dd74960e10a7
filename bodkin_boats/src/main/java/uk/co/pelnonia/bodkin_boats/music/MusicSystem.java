/*
 * Plays a client-side race soundtrack that changes with the selected set, the lap and what is
 * happening around the local player. update is polled with the race state, world and player. On
 * timers taken from NtpTimeSync it starts a loop through doLoop and then beats through doBeat; the
 * loop length comes from getTimePerLoop and the beat length divides that by BEATS_PER_LOOP. doLoop
 * chooses which registered sounds to start on the player or nearby entities, and for sets 4 and 6
 * it queues unattached MusicSoundInstance objects that doBeat later attaches to entities; set 10
 * starts and attaches its own section instance from doBeat. Sets 12 and 13 keep their own instance
 * and volume arrays, whose levels doBeat crossfades. All state is static and shared, non-running
 * race states reset most of it, and init must run first because every sound field stays null until
 * it registers them.
 */
package uk.co.pelnonia.bodkin_boats.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1472;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9014;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.track.BbRacingScoreboard;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.LatestCheckpointForPlayer;

/**
 * Every member is static, so one soundtrack state exists per client; set and LAST_SECTION are
 * public and are read again by the timing code, so changing either mid-race changes the loop
 * length from the next update on.
 */
public class MusicSystem {
    // loop length in milliseconds per set
    private static final Map<Integer, Integer> TIME_PER_LOOP = Map.ofEntries(
            Map.entry(1, 3000),
            Map.entry(2, 3000),
            Map.entry(3, 3000),
            Map.entry(4, 6000),
            Map.entry(6, 7579),
            Map.entry(8, 1),
            Map.entry(10, 36571),
            Map.entry(11, 1),
            Map.entry(12, 1371),
            Map.entry(13, 212926)
    );

    /**
     * Returns the loop length in milliseconds; update compares elapsed NtpTimeSync time against it
     * and divides it by BEATS_PER_LOOP for the beat interval. Sets 8 and 11 are answered before
     * the map lookup, so their map entries only make them count as supported sets.
     */
    private static int getTimePerLoop() {
        // Set 8 speeds up per lap instead of using the last-lap shift: lap 3 gives 1714 ms, so its
        // 32 beats fall about 53.6 ms apart, and lap 6 and above all use 1200 ms.
        if (set == 8) {
            if (lap == 0 || lap == 1) {
                return 2182;
            } else if (lap == 2) {
                return 2000;
            } else if (lap == 3) {
                return 1714;
            } else if (lap == 4) {
                return 1548;
            } else if (lap == 5) {
                return 1412;
            } else {
                return 1200;
            }
        }

        // Set 11 times the loop doLoop last started, because update reads this before calling
        // doLoop again and LAST_SECTION and loopCounter still describe that loop. After an intro,
        // doLoop leaves loopCounter at -1 and update raises it to 0, so the intro gets 4000 ms and
        // later section B loops get 1995 ms. The 1000 ms default only applies when LAST_SECTION is
        // neither section.
        if (set == 11) {
            int timeToRet = 1000;

            if (LAST_SECTION == MusicLoopTypes.SectionA) {
                if (loopCounter == 0) {
                    timeToRet = 4000;
                } else {
                    timeToRet = 4000;
                }
            } else if (LAST_SECTION == MusicLoopTypes.SectionB) {
                if (loopCounter == 0) {
                    timeToRet = 4000;
                } else {
                    timeToRet = 1995;
                }
            }

            // On the last lap the length is divided by set 11's pitch of 1.1, so 4000 ms becomes
            // 3636 ms and 1995 ms becomes 1813 ms.
            if (lastLap) {
                timeToRet = (int) (timeToRet / getPitch());
            }

            return timeToRet;
        }

        // Precondition: set must be a key of TIME_PER_LOOP, which update checks before calling;
        // for any other key get returns null and unboxing it into int throws.
        int timePerLoop = TIME_PER_LOOP.get(set);

        // Last-lap loops shrink by the same 1.2 factor the sounds' pitch is raised by: set 1's
        // 3000 ms becomes 2500 ms and set 6's 7579 ms becomes 6315 ms.
        if (lastLap) {
            timePerLoop = (int) (timePerLoop / LAST_LAP_PITCH_SHIFT);
        }

        return timePerLoop;
    }

    /**
     * Shared by getTimePerLoop and getPitch, so changing it alters loop length and pitch together
     * for every set except 8 and 11.
     */
    private static final float LAST_LAP_PITCH_SHIFT = 1.2f;
    /**
     * Pitch for sounds started on the local player and for the queued effect. Set 8 is never
     * shifted. Set 11 uses 1.1 on the last lap and every other set uses LAST_LAP_PITCH_SHIFT.
     */
    private static float getPitch(){
        if(set == 8){
            return 1.0f;
        }

        if(set == 11){
            return lastLap ? 1.1f : 1.0f;
        }

        return lastLap ? LAST_LAP_PITCH_SHIFT : 1.0f;
    }

    /**
     * Beats per loop for each set; update divides the loop length by this, so it needs a key for
     * every set in TIME_PER_LOOP. Set 4 gives 6000 / 16 = 375 ms between beats and set 13 gives
     * 212926 / 512, about 415.9 ms.
     */
    private static final Map<Integer, Integer> BEATS_PER_LOOP = Map.ofEntries(
        Map.entry(1, 4),
        Map.entry(2, 4),
        Map.entry(3, 4),
        Map.entry(4, 16),
        Map.entry(6, 24),
        Map.entry(8, 32),
        Map.entry(10, 64),
        Map.entry(11, 64),
        Map.entry(12, 4),
        Map.entry(13, 512)
    );

    /**
     * 1 = default
     */
    public static int set = 1;

    /**
     * Section from the last section change, shared by sets 10 and 11 and read by getTimePerLoop
     * for set 11. It starts as Fireball, which matches neither section, so set 11's first loop
     * always counts as a change and plays an intro; no reset in this class puts it back.
     */
    public static MusicLoopTypes LAST_SECTION = MusicLoopTypes.Fireball;

    /**
     * Registers every sound used here and stores it in the static fields; it must run before
     * update or playAllSoundsInSetVeryQuiet, since those fields are null until then. SET_3[0] ends
     * up as set_3_loop_1 and SET_4[24] as set_4_loop_25.
     */
    public static void init(){
        SET_1_LOOP_1 = registerMainSoundEvent(1,  1);
        SET_1_LOOP_2 = registerMainSoundEvent(1,  2);
        SET_1_LOOP_3 = registerMainSoundEvent(1,  3);
        SET_1_LOOP_4 = registerMainSoundEvent(1,  4);
        SET_1_LOOP_5 = registerMainSoundEvent(1,  5);
        SET_1_LOOP_6 = registerMainSoundEvent(1,  6);
        SET_1_LOOP_7 = registerMainSoundEvent(1,  7);
        SET_1_LOOP_8 = registerMainSoundEvent(1,  8);

        SET_2_LOOP_1 = registerMainSoundEvent(2,  1);

        // Slot i holds loop i+1, so SET_3 covers set_3_loop_1 to set_3_loop_13.
        for(int i = 0; i < SET_3.length; i++){
            SET_3[i] = registerMainSoundEvent(3,  i+1);
        }

        // SET_4's 29 slots hold set_4_loop_1 to set_4_loop_29; doLoop reaches slots 0 to 23
        // through Set4.getLoop and slots 24, 25 and 28 directly.
        for(int i = 0; i < SET_4.length; i++){
            SET_4[i] = registerMainSoundEvent(4,  i+1);
        }

        SET_6_SWING_BASE = registerMainSoundEvent(6,  "swing_base");
        SET_6_KICKER = registerMainSoundEvent(6,  "kicker");
        SET_6_SPACE_FILLER_A = registerMainSoundEvent(6,  "space_filler_a");
        SET_6_SPACE_FILLER_B = registerMainSoundEvent(6,  "space_filler_b");
        SET_6_SPACE_FILLER_C = registerMainSoundEvent(6,  "space_filler_c");
        SET_6_LEAD_A = registerMainSoundEvent(6,  "lead_a");
        SET_6_LEAD_A_ENDING = registerMainSoundEvent(6,  "lead_a_ending");
        SET_6_LEAD_B = registerMainSoundEvent(6,  "lead_b");
        SET_6_LEAD_B_ENDING = registerMainSoundEvent(6,  "lead_b_ending");
        SET_6_LEAD_C = registerMainSoundEvent(6,  "lead_c");
        SET_6_LEAD_C_ENDING = registerMainSoundEvent(6,  "lead_c_ending");

        SET_8_INTRO = registerMainSoundEvent(8,  "intro");

        // These lap parts, like the later set 11, 12 and 13 sounds, go through registerSoundEvent
        // with the full id, so they don't follow the set_<n>_loop_ pattern.
        SET_8_LAP_1_PART_1 = registerSoundEvent("set_8_l1_p1");
        SET_8_LAP_1_PART_2 = registerSoundEvent("set_8_l1_p2");
        SET_8_LAP_1_PART_3 = registerSoundEvent("set_8_l1_p3");
        SET_8_LAP_1_PART_4 = registerSoundEvent("set_8_l1_p4");

        SET_8_LAP_2_PART_1 = registerSoundEvent("set_8_l2_p1");
        SET_8_LAP_2_PART_2 = registerSoundEvent("set_8_l2_p2");
        SET_8_LAP_2_PART_3 = registerSoundEvent("set_8_l2_p3");
        SET_8_LAP_2_PART_4 = registerSoundEvent("set_8_l2_p4");

        SET_8_LAP_3_PART_1 = registerSoundEvent("set_8_l3_p1");
        SET_8_LAP_3_PART_2 = registerSoundEvent("set_8_l3_p2");
        SET_8_LAP_3_PART_3 = registerSoundEvent("set_8_l3_p3");
        SET_8_LAP_3_PART_4 = registerSoundEvent("set_8_l3_p4");

        SET_8_LAP_4_PART_1 = registerSoundEvent("set_8_l4_p1");
        SET_8_LAP_4_PART_2 = registerSoundEvent("set_8_l4_p2");
        SET_8_LAP_4_PART_3 = registerSoundEvent("set_8_l4_p3");
        SET_8_LAP_4_PART_4 = registerSoundEvent("set_8_l4_p4");

        SET_8_LAP_5_PART_1 = registerSoundEvent("set_8_l5_p1");
        SET_8_LAP_5_PART_2 = registerSoundEvent("set_8_l5_p2");
        SET_8_LAP_5_PART_3 = registerSoundEvent("set_8_l5_p3");
        SET_8_LAP_5_PART_4 = registerSoundEvent("set_8_l5_p4");

        SET_8_LAP_6_PART_1 = registerSoundEvent("set_8_l6_p1");
        SET_8_LAP_6_PART_2 = registerSoundEvent("set_8_l6_p2");
        SET_8_LAP_6_PART_3 = registerSoundEvent("set_8_l6_p3");
        SET_8_LAP_6_PART_4 = registerSoundEvent("set_8_l6_p4");

        SET_10_LOOP_A = registerMainSoundEvent(10, "loop_a");
        SET_10_LOOP_B = registerMainSoundEvent(10, "loop_b");
        SET_10_LOOP_C = registerMainSoundEvent(10, "loop_c");

        SET_11_LOOP_A_INTRO = registerMainSoundEvent(11, "loop_a_intro");
        SET_11_LOOP_B_INTRO = registerMainSoundEvent(11, "loop_b_intro");

        SET_11_A1 = registerSoundEvent("set_11_a1");
        SET_11_A2 = registerSoundEvent("set_11_a2");
        SET_11_A3 = registerSoundEvent("set_11_a3");
        SET_11_A4 = registerSoundEvent("set_11_a4");

        SET_11_B1 = registerSoundEvent("set_11_b1");
        SET_11_B2 = registerSoundEvent("set_11_b2");
        SET_11_B3 = registerSoundEvent("set_11_b3");
        SET_11_B4 = registerSoundEvent("set_11_b4");
        SET_11_B5 = registerSoundEvent("set_11_b5");
        SET_11_B6 = registerSoundEvent("set_11_b6");
        SET_11_B7 = registerSoundEvent("set_11_b7");
        SET_11_B8 = registerSoundEvent("set_11_b8");
        SET_11_B9 = registerSoundEvent("set_11_b9");
        SET_11_B10 = registerSoundEvent("set_11_b10");
        SET_11_B11 = registerSoundEvent("set_11_b11");
        SET_11_B12 = registerSoundEvent("set_11_b12");
        SET_11_B13 = registerSoundEvent("set_11_b13");
        SET_11_B14 = registerSoundEvent("set_11_b14");
        SET_11_B15 = registerSoundEvent("set_11_b15");
        SET_11_B16 = registerSoundEvent("set_11_b16");

        SET_12_1_XP = registerSoundEvent("set_12_1_xp");
        SET_12_2_XP = registerSoundEvent("set_12_2_xp");
        SET_12_3_XP = registerSoundEvent("set_12_3_xp");
        SET_12_4_XP = registerSoundEvent("set_12_4_xp");
        SET_12_5_XP = registerSoundEvent("set_12_5_xp");
        SET_12_6_XP = registerSoundEvent("set_12_6_xp");

        SET_13_DEFENCE = registerSoundEvent("set_13_defence");
        SET_13_POSSESSION = registerSoundEvent("set_13_possession");
    }

    private static class_3414 SET_1_LOOP_1;
    private static class_3414 SET_1_LOOP_2;
    private static class_3414 SET_1_LOOP_3;
    private static class_3414 SET_1_LOOP_4;
    private static class_3414 SET_1_LOOP_5;
    private static class_3414 SET_1_LOOP_6;
    private static class_3414 SET_1_LOOP_7;
    private static class_3414 SET_1_LOOP_8;

    private static class_3414 SET_2_LOOP_1;

    /**
     * Fixed at 13 slots; init fills each one and doLoop reads indices 0 to 12.
     */
    private static final class_3414[] SET_3 = new class_3414[13];

    /**
     * Length 29 (22+7); init fills every slot through the loop over SET_4.length.
     */
    private static final class_3414[] SET_4 = new class_3414[22+7];

    private static class_3414 SET_6_SWING_BASE;
    private static class_3414 SET_6_KICKER;
    private static class_3414 SET_6_SPACE_FILLER_A;
    private static class_3414 SET_6_SPACE_FILLER_B;
    private static class_3414 SET_6_SPACE_FILLER_C;
    private static class_3414 SET_6_LEAD_A;
    private static class_3414 SET_6_LEAD_A_ENDING;
    private static class_3414 SET_6_LEAD_B;
    private static class_3414 SET_6_LEAD_B_ENDING;
    private static class_3414 SET_6_LEAD_C;
    private static class_3414 SET_6_LEAD_C_ENDING;

    private static class_3414 SET_8_INTRO;

    private static class_3414 SET_8_LAP_1_PART_1;
    private static class_3414 SET_8_LAP_1_PART_2;
    private static class_3414 SET_8_LAP_1_PART_3;
    private static class_3414 SET_8_LAP_1_PART_4;

    private static class_3414 SET_8_LAP_2_PART_1;
    private static class_3414 SET_8_LAP_2_PART_2;
    private static class_3414 SET_8_LAP_2_PART_3;
    private static class_3414 SET_8_LAP_2_PART_4;

    private static class_3414 SET_8_LAP_3_PART_1;
    private static class_3414 SET_8_LAP_3_PART_2;
    private static class_3414 SET_8_LAP_3_PART_3;
    private static class_3414 SET_8_LAP_3_PART_4;

    private static class_3414 SET_8_LAP_4_PART_1;
    private static class_3414 SET_8_LAP_4_PART_2;
    private static class_3414 SET_8_LAP_4_PART_3;
    private static class_3414 SET_8_LAP_4_PART_4;

    private static class_3414 SET_8_LAP_5_PART_1;
    private static class_3414 SET_8_LAP_5_PART_2;
    private static class_3414 SET_8_LAP_5_PART_3;
    private static class_3414 SET_8_LAP_5_PART_4;

    private static class_3414 SET_8_LAP_6_PART_1;
    private static class_3414 SET_8_LAP_6_PART_2;
    private static class_3414 SET_8_LAP_6_PART_3;
    private static class_3414 SET_8_LAP_6_PART_4;

    private static class_3414 SET_10_LOOP_A;
    private static class_3414 SET_10_LOOP_B;
    private static class_3414 SET_10_LOOP_C;

    private static class_3414 SET_11_LOOP_A_INTRO;
    private static class_3414 SET_11_LOOP_B_INTRO;
    private static class_3414 SET_11_A1;
    private static class_3414 SET_11_A2;
    private static class_3414 SET_11_A3;
    private static class_3414 SET_11_A4;

    private static class_3414 SET_11_B1;
    private static class_3414 SET_11_B2;
    private static class_3414 SET_11_B3;
    private static class_3414 SET_11_B4;
    private static class_3414 SET_11_B5;
    private static class_3414 SET_11_B6;
    private static class_3414 SET_11_B7;
    private static class_3414 SET_11_B8;
    private static class_3414 SET_11_B9;
    private static class_3414 SET_11_B10;
    private static class_3414 SET_11_B11;
    private static class_3414 SET_11_B12;
    private static class_3414 SET_11_B13;
    private static class_3414 SET_11_B14;
    private static class_3414 SET_11_B15;
    private static class_3414 SET_11_B16;

    // Set 12 - layered adaptive music based on the player's score
    private static class_3414 SET_12_1_XP;
    private static class_3414 SET_12_2_XP;
    private static class_3414 SET_12_3_XP;
    private static class_3414 SET_12_4_XP;
    private static class_3414 SET_12_5_XP;
    private static class_3414 SET_12_6_XP;
    /**
     * Floor level for silent set 12 layers; layers fade down to this rather than 0, and doLoop
     * clamps restarts up to it.
     */
    private static final float SET_12_MIN_VOLUME = 0.001f;
    /**
     * Live instance per layer: doLoop replaces it at the layer's bar boundary, a race break stops
     * and nulls it, and doBeat writes volumes into whichever instance is current.
     */
    private static final MusicSoundInstance[] SET_12_INSTANCES = new MusicSoundInstance[6];
    /**
     * Crossfade level per layer, kept apart from the instances so it survives an instance being
     * replaced at a bar boundary.
     */
    private static final float[] SET_12_CURRENT_VOLUMES = {SET_12_MIN_VOLUME, SET_12_MIN_VOLUME, SET_12_MIN_VOLUME, SET_12_MIN_VOLUME, SET_12_MIN_VOLUME, SET_12_MIN_VOLUME};
    // Each layer restarts whenever loopCounter % barCount == 0
    private static final int[] SET_12_BAR_COUNTS = {8, 8, 8, 8, 32, 48};
    // Minimum score for each layer
    private static final int[] SET_12_SCORE_THRESHOLDS = {0, 125, 400, 800, 1500, 3000};

    // Set 13 - defence and possession tracks crossfaded by where the ball is
    private static class_3414 SET_13_DEFENCE;
    private static class_3414 SET_13_POSSESSION;
    /**
     * Floor level for the set 13 track that isn't favoured; computeSet13TargetVolumes uses it as
     * that track's target.
     */
    private static final float SET_13_MIN_VOLUME = 0.001f;
    /**
     * The index constants keep the two set 13 arrays and the array from computeSet13TargetVolumes
     * in the same order.
     */
    private static final int SET_13_DEFENCE_INDEX = 0;
    private static final int SET_13_POSSESSION_INDEX = 1;
    /**
     * Live instances of both tracks; update's countdown check reads them to tell whether set 13
     * has already started playing.
     */
    private static final MusicSoundInstance[] SET_13_INSTANCES = new MusicSoundInstance[2];
    /**
     * Crossfade level per track; computeSet13TargetVolumes returns these unchanged when it finds
     * no class_1472 entity, so the fade stands still.
     */
    private static final float[] SET_13_CURRENT_VOLUMES = {SET_13_MIN_VOLUME, SET_13_MIN_VOLUME};

    /**
     * Builds the id set_<set>_loop_<loop> under BodkinBoats.MOD_ID, so (1, 8) gives set_1_loop_8,
     * and registers a sound event for it; the same id is built twice, once as the registry key and
     * once for the event.
     */
    private static class_3414 registerMainSoundEvent(int set, int loop){
        final String loopId = "set_" + set + "_loop_" + loop;
        return class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, loopId), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, loopId)));
    }

    /**
     * String variant with no loop_ prefix: (6, "kicker") gives set_6_kicker.
     */
    private static class_3414 registerMainSoundEvent(int set, String loopStr){
        final String loopId = "set_" + set + "_" + loopStr;
        return class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, loopId), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, loopId)));
    }

    // registers a sound event under the mod's namespace with the given name
    private static class_3414 registerSoundEvent(String name){
        // One id serves as both the registry key and the event's id, so the name passed in is the
        // full path, such as set_11_b16.
        final class_2960 id = class_2960.method_60655(BodkinBoats.MOD_ID, name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * Starts every sound of the current set once through class_1109.method_4757 with 1.0f and
     * 0.001f and hands each to the sound manager. Only sets 6, 8, 11, 12 and 13 have a branch, so
     * for other sets nothing plays. It touches none of the timing or instance state, so update is
     * unaffected.
     */
    public static void playAllSoundsInSetVeryQuiet(){
        if(set == 6){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_SWING_BASE, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_KICKER, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_SPACE_FILLER_A, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_SPACE_FILLER_B, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_SPACE_FILLER_C, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_A, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_A_ENDING, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_B, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_B_ENDING, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_C, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_6_LEAD_C_ENDING, 1.0f, 0.001f));
        }

        if(set == 8){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_1_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_1_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_1_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_1_PART_4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_2_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_2_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_2_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_2_PART_4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_3_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_3_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_3_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_3_PART_4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_4_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_4_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_4_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_4_PART_4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_5_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_5_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_5_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_5_PART_4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_6_PART_1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_6_PART_2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_6_PART_3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_8_LAP_6_PART_4, 1.0f, 0.001f));
        }

        if(set == 11){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_LOOP_A_INTRO, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_LOOP_B_INTRO, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_A1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_A2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_A3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_A4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B1, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B2, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B3, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B4, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B5, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B6, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B7, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B8, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B9, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B10, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B11, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B12, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B13, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B14, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B15, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_11_B16, 1.0f, 0.001f));
        }

        if(set == 12){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_1_XP, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_2_XP, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_3_XP, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_4_XP, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_5_XP, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_12_6_XP, 1.0f, 0.001f));
        }

        if(set == 13){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_13_DEFENCE, 1.0f, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(MusicSystem.SET_13_POSSESSION, 1.0f, 0.001f));
        }
    }

    /**
     * NtpTimeSync time at which the current loop began, not a duration; 0 makes the first running
     * tick start a loop at once. Set 10's doBeat also overwrites it.
     */
    private static long timeSinceLastLoop = 0;
    /**
     * Time of the last beat; each loop start sets it too, so beat spacing restarts at every loop.
     */
    private static long timeSinceLastBeat = 0;
    /**
     * Loops started since the last reset; doLoop reads it before update adds one, so the first
     * loop sees 0. Set 11 sets it to -1 on a section change, making the loop after the intro 0
     * again.
     */
    private static int loopCounter = 0;
    /**
     * Lap from the latest checkpoint, refreshed only while raceState is 0; it stays 0 until a
     * checkpoint is known, and set 8 treats 0 like lap 1.
     */
    private static int lap = 0;
    /**
     * Set once the lap reaches BodkinBoatsClient.MAX_LAPS; it raises the pitch and shortens the
     * loop until the next reset.
     */
    private static boolean lastLap = false;
    /**
     * Whether the local player has finished the race
     */
    private static boolean finishedRace = false;

    /**
     * States 0 and 10, plus 8 and 9 in set 13, run the music; any other state resets. The loop
     * timer is checked before the beat timer and a loop start also resets the beat timer, so one
     * call never fires both. Set 1 off the last lap starts a loop every 3000 ms and a beat every
     * 750 ms.
     */
    public static void update(int raceState, @NotNull class_638 clientWorld, @NotNull class_746 player){
        // in set 13, countdown states don't reset anything once the tracks have started playing
        boolean set13InBetweenRoundsCountdown = (set == 13 && (raceState == 3 || raceState == 2 || raceState == 1) && (SET_13_INSTANCES[0] != null || SET_13_INSTANCES[1] != null));

        // Running states fall through to the timers below; the empty branch only marks that case.
        if(raceState == 0 || raceState == 10 || ((set == 13 && (raceState == 8 || raceState == 9)))){
            // running
        }else{
            // break

            if(set13InBetweenRoundsCountdown){
                // Returning here keeps set 13's instances, levels and counters through states 1, 2
                // and 3 once a track exists, so both tracks play on between rounds.
                return;
            }

            // reset fields ready for next race
            timeSinceLastLoop = 0;
            timeSinceLastBeat = 0;
            loopCounter = 0;
            lastLap = false;
            lap = 0;
            finishedRace = false;
            // Layer instances are stopped and nulled and their levels set back to the floor, so
            // doLoop makes new instances that start from silence.
            for(int i = 0; i < SET_12_INSTANCES.length; i++){
                if (SET_12_INSTANCES[i] != null){
                    SET_12_INSTANCES[i].stop();
                }
                SET_12_INSTANCES[i] = null;
                SET_12_CURRENT_VOLUMES[i] = SET_12_MIN_VOLUME;
            }

            // Set 13 tracks are stopped as well as forgotten, like the set 12 layers above.
            for(int i = 0; i < SET_13_INSTANCES.length; i++){
                if (SET_13_INSTANCES[i] != null){
                    SET_13_INSTANCES[i].stop();
                    SET_13_INSTANCES[i] = null;
                }
                // With both slots null again, doLoop's next set 13 loop jumps straight to the
                // target levels rather than fading up from these floors.
                SET_13_CURRENT_VOLUMES[i] = SET_13_MIN_VOLUME;
            }

            // Queued one-shot sounds still play between races, at most once per request, since the
            // flag is cleared when it fires.
            doQueuedSounds(player);

            return;
        }

        // All loop and beat comparisons below are against values taken from
        // NtpTimeSync.getTrueTime, never the local clock.
        long now = NtpTimeSync.getTrueTime();

        // handle unsupported sets
        if(!TIME_PER_LOOP.containsKey(set)){
            // Sets without a TIME_PER_LOOP key, such as 5, 7 and 9, play nothing, although the
            // reset branch above still runs for them.
            return;
        }

        // loops
        {
            // The comparison is strictly greater than the loop length; with timeSinceLastLoop at 0
            // after a reset, the first running tick always passes.
            if(now - timeSinceLastLoop > MusicSystem.getTimePerLoop()){
                timeSinceLastLoop = now;
                timeSinceLastBeat = now;

                // Order matters: queued sounds play first, then doLoop clears, refills and starts
                // MUSIC_SOUND_INSTANCES, and doBeat with true attaches them on the same tick, all
                // before loopCounter moves on.
                doQueuedSounds(player);

                doLoop(raceState, clientWorld, player);

                doBeat(clientWorld, player, true);

                // Raised after doLoop and doBeat so both saw the same count; for set 11 this turns
                // the -1 left by doLoop into 0.
                loopCounter += 1;
            }
        }

        // beats
        {
            // The interval is worked out again on every call, so it follows set 8's lap speed-ups
            // at once: set 8 on lap 2 gives 2000 / 32 = 62.5 ms between beats.
            if(now - timeSinceLastBeat > (float) MusicSystem.getTimePerLoop() / MusicSystem.BEATS_PER_LOOP.get(set)){
                timeSinceLastBeat = now;

                doQueuedSounds(player);

                // Beats between loop starts pass false, so set 10 only restarts its loop here when
                // the section switches.
                doBeat(clientWorld, player, false);
            }
        }
    }

    /**
     * Runs once per loop: refreshes the lap and last-lap state, then starts the sounds for the
     * selected set. Direct sounds go through playOnEntity, while sets 4 and 6 queue unattached
     * MusicSoundInstance objects that are started at the end and attached by doBeat.
     */
    private static void doLoop(int raceState, @NotNull class_638 clientWorld, @NotNull class_746 player){
        // Clearing first drops the previous loop's instances from the list, so doBeat only
        // attaches instances made for this loop; the dropped instances are not stopped here.
        MUSIC_SOUND_INSTANCES.clear();

        // The lap and the last-lap and finished flags only change in state 0; in state 10 the
        // values from the last state-0 loop are kept.
        if(raceState == 0){
            Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = BbRacingScoreboard.getLatestCheckpointForSelf();
            mostRecentCheckpointForSelf.ifPresent(latestCheckpointForPlayer -> lap = latestCheckpointForPlayer.lap);
            // The last lap needs more than one lap in total: with MAX_LAPS 3, reaching lap 3 sets
            // lastLap and sends the "Final lap!" text to the player once, and a later checkpoint
            // on lap 4 sets finishedRace.
            if (!lastLap && (BodkinBoatsClient.MAX_LAPS > 1 && mostRecentCheckpointForSelf.isPresent() && lap == BodkinBoatsClient.MAX_LAPS)){
                lastLap = true;
                player.method_43496(class_2561.method_30163("Final lap!"));
            }else if(lastLap && mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap > BodkinBoatsClient.MAX_LAPS){
                finishedRace = true;
            }
        }

        // finishedRace stays set until a non-running state resets it, and doBeat checks it too, so
        // all music stops after the finish.
        if(finishedRace){
            // don't play any more loops after finishing the race
            return;
        }

        // used to know which loops to playbacks
        boolean isEveryOtherLoop = loopCounter % 2 == 0;
        // Every flag is true on loop 0, so each gated layer starts with the first loop;
        // loopCounter 12 is every other and every fourth but not every eighth.
        boolean isEveryForthLoop = loopCounter % 4 == 0;
        boolean isEveryEighthLoop = loopCounter % 8 == 0;
        boolean isEverySixteenthLoop = loopCounter % 16 == 0;

        // gotBlaze is true while the player has INVERSION_EFFECT; SHIELD_EFFECT and GHOST_EFFECT
        // both set gotShieldOrGhost.
        boolean gotBlaze = player.method_6059(BodkinBoats.INVERSION_EFFECT);
        boolean gotShieldOrGhost = player.method_6059(BodkinBoats.SHIELD_EFFECT) || player.method_6059(BodkinBoats.GHOST_EFFECT);
        boolean isWarping = player.method_6059(BodkinBoats.WARP_EFFECT);

        // collect required data to be used by playback

        List<class_1657> otherPlayers = getPlayerEntitiesForMusic(clientWorld, player);

        List<class_1545> blazes = getBlazesForMusic(clientWorld);

        List<FireballPowerUpEntity> fireballs = getFireballsForMusic(clientWorld);

        // Set 1: the player's base loop is SET_1_LOOP_8 on every fourth loop and SET_1_LOOP_1
        // otherwise, so loops 0, 4 and 8 use loop 8 and loops 1 to 3 use loop 1.
        if(set == 1){
            if(isEveryForthLoop){
                playOnEntity(player, MusicSystem.SET_1_LOOP_8, 0.3f);
            }else{
                playOnEntity(player, MusicSystem.SET_1_LOOP_1, 0.3f);
            }

            // With the inversion effect, the blaze layers play on the player itself and the
            // per-blaze layers below are skipped.
            if(gotBlaze){
                playOnEntity(player, MusicSystem.SET_1_LOOP_3, 1.5f);
                playOnEntity(player, MusicSystem.SET_1_LOOP_4, 1.6f);
            }

            if(gotShieldOrGhost){
                playOnEntity(player, MusicSystem.SET_1_LOOP_2, 1.5f);
            }

            // Other players that pass getPlayerEntitiesForMusic alternate between SET_1_LOOP_2 on
            // even loops and SET_1_LOOP_7 on odd ones.
            for(class_1657 otherPlayer : otherPlayers){
                if(isEveryOtherLoop){
                    playOnEntity(otherPlayer, MusicSystem.SET_1_LOOP_2, 1.5f);
                }else{
                    playOnEntity(otherPlayer, MusicSystem.SET_1_LOOP_7, 1.5f);
                }
            }

            if(!gotBlaze){
                for(class_1545 blaze : blazes){
                    playOnEntity(blaze, MusicSystem.SET_1_LOOP_3, 1.5f);

                    // Loops 0, 8, 16 and so on add SET_1_LOOP_4; other multiples of four such as 4
                    // and 12 add SET_1_LOOP_5; other loops add neither.
                    if(isEveryEighthLoop){
                        playOnEntity(blaze, MusicSystem.SET_1_LOOP_4, 1.6f);
                    }else if(isEveryForthLoop){
                        playOnEntity(blaze, MusicSystem.SET_1_LOOP_5, 1.6f);
                    }
                }
            }

            // Each fireball gets two layers; playOnEntity triples the volume for any entity other
            // than the local player, so 2 becomes 6.
            for(FireballPowerUpEntity fireball : fireballs){
                playOnEntity(fireball, MusicSystem.SET_1_LOOP_2, 1.5f);

                playOnEntity(fireball, MusicSystem.SET_1_LOOP_6, 2f);
            }


        }else if(set == 2){
            // Set 2 has a single layer, played only on other players.
            for(class_1657 otherPlayer : otherPlayers){
                playOnEntity(otherPlayer, MusicSystem.SET_2_LOOP_1, 1.5f);
            }
        }else if(set == 3){
            // Set 3 uses fixed SET_3 slots: slot 9 on other players every loop, slots 10 to 12 for
            // the player's own effects, and slot 10 again for every fireball and blaze.
            for(class_1657 otherPlayer : otherPlayers){
                playOnEntity(otherPlayer, SET_3[9], 1.0f);
            }

            if(gotShieldOrGhost){
                playOnEntity(player, SET_3[11], 1.0f);
            }

            if(gotBlaze){
                playOnEntity(player, SET_3[10], 1.0f);
            }

            if(isWarping){
                playOnEntity(player, SET_3[12], 1.0f);
            }

            for(FireballPowerUpEntity fireball : fireballs){
                playOnEntity(fireball, SET_3[10], 1.0f);
            }

            for(class_1545 blaze : blazes){
                playOnEntity(blaze, SET_3[10], 1.0f);
            }

            // The remaining set 3 layers play on even loops only; every multiple of four or eight
            // is even, so the nested fourth- and eighth-loop checks can't be missed.
            if(isEveryOtherLoop){
                playOnEntity(player, SET_3[0], 1.0f);
                playOnEntity(player, SET_3[1], 1.0f);

                for(class_1657 otherPlayer : otherPlayers){
                    playOnEntity(otherPlayer, SET_3[2], 1.0f);

                    if(isEveryForthLoop){
                        playOnEntity(otherPlayer, SET_3[5], 1.0f);
                    }

                    if(isEveryEighthLoop){
                        playOnEntity(otherPlayer, SET_3[8], 1.0f);
                    }
                }

                for(FireballPowerUpEntity fireball : fireballs){
                    playOnEntity(fireball, SET_3[3], 1.0f);

                    if(isEveryForthLoop){
                        playOnEntity(fireball, SET_3[7], 1.0f);
                    }
                }

                for(class_1545 blaze : blazes){
                    playOnEntity(blaze, SET_3[4], 1.0f);

                    if(isEveryForthLoop){
                        playOnEntity(blaze, SET_3[6], 1.0f);
                    }
                }
            }
        }else if(set == 4){
            // stage cycles 1,2,1,2... over the first 8 loops of 16 and 3,4,3,4... over the last 8
            int stage;

            // loopCounter 21 gives 21 % 16 = 5, odd and below 8, so stage 2; loopCounter 26 gives
            // 10, so stage 3.
            if(loopCounter % 16 == 0 || loopCounter % 16 == 2|| loopCounter % 16 == 4 || loopCounter % 16 == 6){
                stage = 1;
            }else if(loopCounter % 16 == 1 || loopCounter % 16 == 3 || loopCounter % 16 == 5 || loopCounter % 16 == 7){
                stage = 2;
            }else if(loopCounter % 16 == 8 || loopCounter % 16 == 10 || loopCounter % 16 == 12 || loopCounter % 16 == 14){
                stage = 3;
            }else if(loopCounter % 16 == 9 || loopCounter % 16 == 11 || loopCounter % 16 == 13 || loopCounter % 16 == 15){
                stage = 4;
            }else{
                // Reached only for a remainder outside 0 to 15, which Java's % gives for a
                // negative loopCounter; it logs and falls back to stage 1.
                System.out.println("[Set 4] tried to calculate invalid stage");
                stage = 1;
            }

            // base loop
            if(stage == 1 || stage == 3){
                // Base loop: slot 24 (set_4_loop_25) on stages 1 and 3, slot 25 (set_4_loop_26) on
                // stages 2 and 4.
                playOnEntity(player, SET_4[24], 0.5f);
            }else{
                playOnEntity(player, SET_4[25], 0.5f);
            }

            // Local class holding only the index rule: instrument n's four stage sounds sit in
            // slots 4(n-1) to 4(n-1)+3.
            class Set4 {
                // each instrument has 4 consecutive sounds, one per stage
                public static int getLoop(int instrument, int stage){
                    // Instrument 6 at stage 3 gives (5 * 4) + 3 - 1 = 22, i.e. SET_4[22];
                    // instruments 1 to 6 fill slots 0 to 23, below the base loops at 24 and 25.
                    return ((instrument-1) * 4) + stage-1;
                }
            }

            // Instrument 6 joins only from loop 5 onward.
            if(loopCounter > 4){
                playOnEntity(player, SET_4[Set4.getLoop(6, stage)], 0.8f);
            }

            // other players
            for(int i = 0; i < otherPlayers.size(); i++){
                // One OtherPlayer instance per other player is queued unattached; doBeat gives
                // each player one through attachToEntityIfNotAlready.
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(1, stage)], MusicLoopTypes.OtherPlayer, 1.5f, getPitch()));
            }

            // blazes and fireballs
            for(int i = 0; i < 20; i++) {
                // A fixed pool of 20 Blaze and 20 Fireball instances is queued each loop, so
                // doBeat can attach at most 20 of each and any further entity gets none.
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(2, stage)], MusicLoopTypes.Blaze, 1.5f, getPitch()));
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[28], MusicLoopTypes.Fireball, 1.5f, getPitch()));
            }

            // loops attached to the player's own power-ups
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(3, stage)], MusicLoopTypes.AttachedBlaze, 4.0f, getPitch()));
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(4, stage)], MusicLoopTypes.AttachedShield, 4.0f, getPitch()));
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(5, stage)], MusicLoopTypes.AttachedWarp, 4.0f, getPitch()));

            // The power-up instances queued above follow the player only after doBeat attaches
            // them; these calls also start the same sounds directly through playOnEntity, with
            // warp at 1.8 rather than 4.0.
            if(gotBlaze){
                playOnEntity(player, SET_4[Set4.getLoop(3, stage)], 4.0f);
            }
            if(gotShieldOrGhost){
                playOnEntity(player, SET_4[Set4.getLoop(4, stage)], 4.0f);
            }
            if(isWarping){
                playOnEntity(player, SET_4[Set4.getLoop(5, stage)], 1.8f);
            }
        }else if(set == 6){
            // Set 6: kicker and swing base play every loop, and the lead cycles over eight loops
            // as A, A ending, B, B ending, A, A ending, C, C ending, with the matching filler
            // queued once per other player.
            playOnEntity(player, SET_6_KICKER, 1.0f);
            playOnEntity(player, SET_6_SWING_BASE, 1.0f);

            if(loopCounter % 8 == 0 || loopCounter % 8 == 4){
                playOnEntity(player, SET_6_LEAD_A, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    // Filler instances start unattached at the end of doLoop; doBeat attaches one
                    // to each other player, so a player who appears mid-loop waits for the next
                    // loop.
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_A, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }else if(loopCounter % 8 == 1 || loopCounter % 8 == 5){
                playOnEntity(player, SET_6_LEAD_A_ENDING, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_A, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }else if(loopCounter % 8 == 2){
                playOnEntity(player, SET_6_LEAD_B, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_B, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }else if(loopCounter % 8 == 3){
                playOnEntity(player, SET_6_LEAD_B_ENDING, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_B, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }else if(loopCounter % 8 == 6){
                playOnEntity(player, SET_6_LEAD_C, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_C, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }else if(loopCounter % 8 == 7){
                playOnEntity(player, SET_6_LEAD_C_ENDING, 1.0f);

                // filler
                for(int i = 0; i < otherPlayers.size(); i++){
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_C, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
        }else if(set == 8){
            // each lap has its own 4 parts, played in turn
            if (lap == 0 || lap == 1) {
                // Lap 0 (no checkpoint yet) and lap 1 share the lap 1 parts; loopCounter % 4 picks
                // part 1 to 4, so loop 6 plays part 3.
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_1_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_1_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_1_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_1_PART_4, 1.0f);
                }
            }else if(lap == 2){
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_2_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_2_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_2_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_2_PART_4, 1.0f);
                }
            }else if(lap == 3){
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_3_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_3_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_3_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_3_PART_4, 1.0f);
                }
            }else if(lap == 4){
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_4_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_4_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_4_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_4_PART_4, 1.0f);
                }
            }else if(lap == 5){
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_5_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_5_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_5_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_5_PART_4, 1.0f);
                }
            }else{
                // Lap 6 and any later lap all reuse the lap 6 parts.
                if (loopCounter % 4 == 0) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_6_PART_1, 1.0f);
                } else if (loopCounter % 4 == 1) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_6_PART_2, 1.0f);
                }else if (loopCounter % 4 == 2) {
                    playOnEntity(player, MusicSystem.SET_8_LAP_6_PART_3, 1.0f);
                }else {
                    playOnEntity(player, MusicSystem.SET_8_LAP_6_PART_4, 1.0f);
                }
            }
        }else if(set == 10) {
            // set 10 is driven from doBeat
        }else if(set == 11){
            // section A near the start/finish line after the first lap, section B elsewhere
            MusicLoopTypes section = LAST_SECTION;

            // Section A covers checkpoints above 13 on any lap and checkpoints 0 and 1 from lap 2
            // on; everything else is B. Lap 2 at index 1 gives A, lap 1 at index 1 gives B.
            if((lap > 1 && ClientCheckpointTracker.lastCheckpointIndex < 2) || (ClientCheckpointTracker.lastCheckpointIndex > 13)){
                section = MusicLoopTypes.SectionA;
                if(section != LAST_SECTION){
                    // -1 marks a fresh section: the intro plays on this loop, and update's
                    // increment makes the next loop 0, the first regular part.
                    loopCounter = -1;
                }
            }else{
                section = MusicLoopTypes.SectionB;
                if(section != LAST_SECTION){
                    loopCounter = -1;
                }
            }

            // Written every loop so getTimePerLoop times this loop with the section just chosen.
            LAST_SECTION = section;

            if(section == MusicLoopTypes.SectionA){
                if(loopCounter == -1) {
                    System.out.println("A Intro");
                    playOnEntity(player, SET_11_LOOP_A_INTRO, 1.0f);
                } else {
                    // Section A plays A1 on loops 0 to 2 of each group of four and A2 on the
                    // fourth, so loopCounter 7 gives 3 and plays A2.
                    int i = loopCounter % 4;

                    if (i == 0 || i == 1 || i == 2) {
                        System.out.println("A1");
                        playOnEntity(player, SET_11_A1, 1.0f);
                    }

                    if (i == 3) {
                        System.out.println("A2");
                        playOnEntity(player, SET_11_A2, 1.0f);
                    }
                }
            }

            if(section == MusicLoopTypes.SectionB) {
                if (loopCounter == -1) {
                    System.out.println("B Intro");
                    playOnEntity(player, SET_11_LOOP_B_INTRO, 1.0f);
                } else {
                    // Section B steps through B1 to B16, one per loop, then repeats; loopCounter
                    // 17 gives 1 and plays B2.
                    int i = loopCounter%16;
                    if(i == 0){
                        System.out.println("B1");
                        playOnEntity(player, SET_11_B1, 1.0f);
                    }
                    if(i == 1){
                        System.out.println("B2");
                        playOnEntity(player, SET_11_B2, 1.0f);
                    }
                    if(i == 2){
                        System.out.println("B3");
                        playOnEntity(player, SET_11_B3, 1.0f);
                    }
                    if(i == 3){
                        System.out.println("B4");
                        playOnEntity(player, SET_11_B4, 1.0f);
                    }
                    if(i == 4){
                        System.out.println("B5");
                        playOnEntity(player, SET_11_B5, 1.0f);
                    }
                    if(i == 5){
                        System.out.println("B6");
                        playOnEntity(player, SET_11_B6, 1.0f);
                    }
                    if(i == 6){
                        System.out.println("B7");
                        playOnEntity(player, SET_11_B7, 1.0f);
                    }
                    if(i == 7){
                        System.out.println("B8");
                        playOnEntity(player, SET_11_B8, 1.0f);
                    }
                    if(i == 8){
                        System.out.println("B9");
                        playOnEntity(player, SET_11_B9, 1.0f);
                    }
                    if(i == 9){
                        System.out.println("B10");
                        playOnEntity(player, SET_11_B10, 1.0f);
                    }
                    if(i == 10){
                        System.out.println("B11");
                        playOnEntity(player, SET_11_B11, 1.0f);
                    }
                    if(i == 11){
                        System.out.println("B12");
                        playOnEntity(player, SET_11_B12, 1.0f);
                    }
                    if(i == 12){
                        System.out.println("B13");
                        playOnEntity(player, SET_11_B13, 1.0f);
                    }
                    if(i == 13){
                        System.out.println("B14");
                        playOnEntity(player, SET_11_B14, 1.0f);
                    }
                    if(i == 14){
                        System.out.println("B15");
                        playOnEntity(player, SET_11_B15, 1.0f);
                    }
                    if(i == 15){
                        System.out.println("B16");
                        playOnEntity(player, SET_11_B16, 1.0f);
                    }
                }
            }
        }else if(set == 12){
            // restart each layer at the start of its own bar cycle, at its current crossfade volume
            class_3414[] set12Sounds = {SET_12_1_XP, SET_12_2_XP, SET_12_3_XP, SET_12_4_XP, SET_12_5_XP, SET_12_6_XP};
            for(int i = 0; i < SET_12_INSTANCES.length; i++){
                // Layers 0 to 3 restart every 8 loops, layer 4 every 32 and layer 5 every 48; all
                // six start together at 0, and at 48 layers 0 to 3 and 5 restart but layer 4
                // doesn't (48 % 32 = 16).
                if(loopCounter % SET_12_BAR_COUNTS[i] == 0){
                    // A restart begins at the layer's crossfade level, clamped to the floor, so a
                    // muted layer keeps running silently and can fade in mid-cycle.
                    float volume = Math.max(SET_12_CURRENT_VOLUMES[i], SET_12_MIN_VOLUME);
                    MusicSoundInstance instance = new MusicSoundInstance(set12Sounds[i], MusicLoopTypes.SectionA, volume, getPitch());
                    // The array keeps only the newest instance, which is the one doBeat's volume
                    // changes reach; these instances never enter MUSIC_SOUND_INSTANCES.
                    SET_12_INSTANCES[i] = instance;
                    class_310.method_1551().method_1483().method_4873(instance);
                }
            }
        }else if(set == 13){
            class_3414[] set13Sounds = {SET_13_DEFENCE, SET_13_POSSESSION};

            // first start: jump straight to the target volumes instead of fading in
            if(SET_13_INSTANCES[SET_13_DEFENCE_INDEX] == null && SET_13_INSTANCES[SET_13_POSSESSION_INDEX] == null){
                // Both slots null means the first set 13 loop since a reset; taking the target
                // levels now avoids fading up from the floor.
                float[] target = computeSet13TargetVolumes(clientWorld, player);
                SET_13_CURRENT_VOLUMES[SET_13_DEFENCE_INDEX] = target[SET_13_DEFENCE_INDEX];
                SET_13_CURRENT_VOLUMES[SET_13_POSSESSION_INDEX] = target[SET_13_POSSESSION_INDEX];
            }

            // Both tracks start again on every set 13 loop, which lasts 212926 ms or 177438 ms on
            // the last lap, each at its current crossfade level.
            for(int i = 0; i < SET_13_INSTANCES.length; i++){
                float volume = Math.max(SET_13_CURRENT_VOLUMES[i], SET_13_MIN_VOLUME);
                MusicSoundInstance instance = new MusicSoundInstance(set13Sounds[i], MusicLoopTypes.SectionA, volume, getPitch());
                SET_13_INSTANCES[i] = instance;
                class_310.method_1551().method_1483().method_4873(instance);
            }
        }

        // Starts the instances queued by sets 4 and 6; for the other sets the list is still empty
        // here, having been cleared at the top.
        for(MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES){
            class_310.method_1551().method_1483().method_4873(musicSoundInstance);
        }
    }

    /**
     * Runs on each beat and once right after each loop start with startOfNewLoop true. It keeps
     * queued instances attached to the right entities for sets 4 and 6, restarts set 10's section
     * loop, and steps the set 12 and 13 crossfades.
     */
    private static void doBeat(@NotNull class_638 clientWorld, @NotNull class_746 player, boolean startOfNewLoop){
        if(finishedRace){
            return;
        }

        // collect required data to be used by playback

        List<class_1657> otherPlayers = getPlayerEntitiesForMusic(clientWorld, player);

        List<class_1545> blazes = getBlazesForMusic(clientWorld);

        List<FireballPowerUpEntity> fireballs = getFireballsForMusic(clientWorld);

        boolean gotBlaze = player.method_6059(BodkinBoats.INVERSION_EFFECT);
        boolean gotShieldOrGhost = player.method_6059(BodkinBoats.SHIELD_EFFECT) || player.method_6059(BodkinBoats.GHOST_EFFECT);
        boolean isWarping = player.method_6059(BodkinBoats.WARP_EFFECT);

        // The attach step runs every beat, so entities that appear mid-loop pick up a free
        // instance, and the player's own power-up instances are detached as soon as the effect
        // ends.
        if(set == 4){
            for(class_1657 otherPlayer : otherPlayers){
                attachToEntityIfNotAlready(otherPlayer, MusicLoopTypes.OtherPlayer);
            }

            for(class_1545 blaze : blazes){
                attachToEntityIfNotAlready(blaze, MusicLoopTypes.Blaze);
            }

            for(FireballPowerUpEntity fireball : fireballs){
                attachToEntityIfNotAlready(fireball, MusicLoopTypes.Fireball);
            }

            if(gotBlaze){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedBlaze);
            }else{
                detachAllOfType(player, MusicLoopTypes.AttachedBlaze);
            }
            if(gotShieldOrGhost){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedShield);
            }else{
                detachAllOfType(player, MusicLoopTypes.AttachedShield);
            }
            if(isWarping){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedWarp);
            }else{
                detachAllOfType(player, MusicLoopTypes.AttachedWarp);
            }
        }else if(set == 6){

            // Set 6 only attaches fillers; a player finds a free one only while the count queued
            // at the loop start lasts.
            for(class_1657 otherPlayer : otherPlayers){
                attachToEntityIfNotAlready(otherPlayer, MusicLoopTypes.OtherPlayer);
            }

        }else if(set == 10){
            // section follows the last checkpoint reached; switches only while the boat is on the ground
            MusicLoopTypes section = LAST_SECTION;
            MusicLoopTypes newSection;

            // Checkpoint index to section: 0 to 2 give A, 3 gives B, 4 to 8 give C, 9 gives B, 10
            // and above give A.
            if(ClientCheckpointTracker.lastCheckpointIndex < 3){
                newSection = MusicLoopTypes.SectionA;
            }else if(ClientCheckpointTracker.lastCheckpointIndex < 4){
                newSection = MusicLoopTypes.SectionB;
            }else if(ClientCheckpointTracker.lastCheckpointIndex < 9){
                newSection = MusicLoopTypes.SectionC;
            }else if(ClientCheckpointTracker.lastCheckpointIndex < 10){
                newSection = MusicLoopTypes.SectionB;
            }else{
                newSection = MusicLoopTypes.SectionA;
            }

            // A change of section waits until BodkinBoatsClient.BOAT_ON_GROUND is true; until then
            // the old section keeps looping.
            boolean switchingSection = newSection != section && BodkinBoatsClient.BOAT_ON_GROUND;

            // The section loop starts again on a switch or at each loop start, and
            // timeSinceLastLoop is reset either way, so a switch also pushes the next loop start a
            // full 36571 ms away (30475 ms on the last lap).
            if(switchingSection || startOfNewLoop){
                if(switchingSection){
                    section = newSection;
                    LAST_SECTION = section;
                }

                timeSinceLastLoop = NtpTimeSync.getTrueTime();

                // Each branch detaches the other two section types from the player, replaces the
                // list with one new instance, starts it and attaches it to the player. Any
                // LAST_SECTION value other than A or B, including its starting Fireball, lands in
                // the last branch.
                if(section == MusicLoopTypes.SectionA){
                    detachAllOfType(player, MusicLoopTypes.SectionB);
                    detachAllOfType(player, MusicLoopTypes.SectionC);

                    MUSIC_SOUND_INSTANCES.clear();

                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_A, MusicLoopTypes.SectionA, 1.0f, getPitch()));

                    for(MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES){
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                    // After the clear the list holds only the new instance, so this attach always
                    // picks it.
                    attachToEntityIfNotAlready(player, MusicLoopTypes.SectionA);
                }else if(section == MusicLoopTypes.SectionB){
                    detachAllOfType(player, MusicLoopTypes.SectionA);
                    detachAllOfType(player, MusicLoopTypes.SectionC);

                    MUSIC_SOUND_INSTANCES.clear();

                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_B, MusicLoopTypes.SectionB, 1.0f, getPitch()));

                    for(MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES){
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                    attachToEntityIfNotAlready(player, MusicLoopTypes.SectionB);
                }else{
                    detachAllOfType(player, MusicLoopTypes.SectionA);
                    detachAllOfType(player, MusicLoopTypes.SectionB);

                    MUSIC_SOUND_INSTANCES.clear();

                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_C, MusicLoopTypes.SectionC, 1.0f, getPitch()));

                    for(MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES){
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                    attachToEntityIfNotAlready(player, MusicLoopTypes.SectionC);
                }
            }
        }else if(set == 11){

        }else if(set == 12){
            // crossfade the layers towards the tier reached by the player's "score" objective

            int playerScore = 100;
            // The score comes from the objective named "score" for this player; without that
            // objective the default 100 stays, below the 125 threshold, so layer 0 plays.
            class_269 scoreboard = player.method_37908().method_8428();
            class_266 objective = scoreboard.method_1170("score");
            if(objective != null){
                class_9014 scoreAccess = scoreboard.method_1180(player, objective);
                playerScore = scoreAccess.method_55409();
            }

            // Determine the highest tier reached by the score
            int activeTrack = 0;
            // Searching from the top threshold down finds the highest tier reached: a score of 900
            // stops at 800, layer 3. A negative score matches nothing and leaves activeTrack at 0.
            for(int i = SET_12_SCORE_THRESHOLDS.length - 1; i >= 0; i--){
                if(playerScore >= SET_12_SCORE_THRESHOLDS[i]){
                    activeTrack = i;
                    break;
                }
            }

            // Crossfade toward target volume: only the active track should be audible
            float crossfadeSpeed = 0.08f;
            // Each beat moves every level 0.08 toward its target without overshooting; going from
            // 0.001 to 1.0 takes 13 beats, about 4.5 s at set 12's 342.75 ms beat.
            for(int i = 0; i < SET_12_INSTANCES.length; i++){
                float targetVolume = (i == activeTrack) ? 1.0f : SET_12_MIN_VOLUME;
                float currentVolume = SET_12_CURRENT_VOLUMES[i];

                if(currentVolume < targetVolume){
                    SET_12_CURRENT_VOLUMES[i] = Math.min(currentVolume + crossfadeSpeed, targetVolume);
                }else if(currentVolume > targetVolume){
                    SET_12_CURRENT_VOLUMES[i] = Math.max(currentVolume - crossfadeSpeed, targetVolume);
                }

                // A layer with no instance yet still tracks its level, which doLoop uses when it
                // next creates that layer.
                if(SET_12_INSTANCES[i] != null){
                    SET_12_INSTANCES[i].field_5442 = SET_12_CURRENT_VOLUMES[i];
                }
            }
        }else if(set == 13){
            // crossfade defence and possession tracks towards the volumes for the ball's position
            float[] target = computeSet13TargetVolumes(clientWorld, player);
            // 0.15 per beat takes the louder track from 0.001 to 1.0 in 7 beats, about 2.9 s at
            // set 13's beat of roughly 415.9 ms.
            float crossfadeSpeed = 0.15f;

            for(int i = 0; i < SET_13_INSTANCES.length; i++){
                float targetVolume = target[i];
                float currentVolume = SET_13_CURRENT_VOLUMES[i];

                if(currentVolume < targetVolume){
                    SET_13_CURRENT_VOLUMES[i] = Math.min(currentVolume + crossfadeSpeed, targetVolume);
                }else if(currentVolume > targetVolume){
                    SET_13_CURRENT_VOLUMES[i] = Math.max(currentVolume - crossfadeSpeed, targetVolume);
                }

                // The level is copied into field_5442 of the running instance; null slots, before
                // the first set 13 loop, only keep the stored level.
                if(SET_13_INSTANCES[i] != null){
                    SET_13_INSTANCES[i].field_5442 = SET_13_CURRENT_VOLUMES[i];
                }
            }
        }
    }

    /**
     * Reads the sheep's x-position and the local player's team to pick target volumes:
     *  - defence is loud while the sheep is on my side
     *  - possession is loud while it is on the other side
     * Keeps the current volumes when there is no sheep, and balances both for players on no known team.
     */
    private static float[] computeSet13TargetVolumes(@NotNull class_638 clientWorld, @NotNull class_746 player){
        class_1472 sheep = null;
        // If several class_1472 entities exist, only the first in clientWorld.method_18112() order
        // is used.
        for(class_1297 entity : clientWorld.method_18112()){
            if(entity instanceof class_1472 sheepEntity){
                sheep = sheepEntity;
                break;
            }
        }

        if(sheep == null){
            return new float[]{SET_13_CURRENT_VOLUMES[SET_13_DEFENCE_INDEX], SET_13_CURRENT_VOLUMES[SET_13_POSSESSION_INDEX]};
        }

        // The team name is read only when player.method_5781() is a class_268; otherwise the empty
        // string reaches the balanced branch below.
        String teamName = (player.method_5781() instanceof class_268 team) ? team.method_1197() : "";
        // An x of exactly 0 counts as not on the red side, so it is the far side for Red and the
        // near side for Blue.
        boolean ballOnRedSide = sheep.method_19538().field_1352 > 0.0;

        boolean ballOnMySide;
        if("Red".equals(teamName)){
            ballOnMySide = ballOnRedSide;
        }else if("Blue".equals(teamName)){
            ballOnMySide = !ballOnRedSide;
        }else{
            // spectators / unknown teams: balanced mash
            return new float[]{0.5f, 0.5f};
        }

        // One track gets 1.0 and the other the floor; doBeat fades toward these rather than
        // jumping.
        float[] target = new float[2];
        target[SET_13_DEFENCE_INDEX] = ballOnMySide ? 1.0f : SET_13_MIN_VOLUME;
        target[SET_13_POSSESSION_INDEX] = ballOnMySide ? SET_13_MIN_VOLUME : 1.0f;
        return target;
    }

    /**
     * Public one-shot flag set from outside this class; doQueuedSounds clears it before playing,
     * so each request plays once at the next loop start, beat or non-running update.
     */
    public static boolean queuedRandomPowerUpDecideSound = false;
    private static void doQueuedSounds(@NotNull class_746 player){
        if(queuedRandomPowerUpDecideSound){
            queuedRandomPowerUpDecideSound = false;
            // Goes through playSfxOnEntity, so volume 0.5 becomes 1.5 and the pitch follows the
            // last-lap shift.
            playSfxOnEntity(player, BodkinBoats.QUESTION_MARK_SPIN_END_SOUND, 0.5f);
        }
    }

    /**
     * Lists players other than the local one whose method_5854() is a class_1690; every other
     * player is skipped, so the per-player layers of sets 1 to 4 and 6 only follow players that
     * pass both checks.
     */
    private static List<class_1657> getPlayerEntitiesForMusic(@NotNull class_638 clientWorld, @NotNull class_746 player){
        List<class_1657> playerEntities = new ArrayList<>();

        for(class_1297 entity : clientWorld.method_18112()) {
            if (entity instanceof class_1657 playerEntity) {
                if (playerEntity.equals(player)) {
                    continue;
                }

                if (!(playerEntity.method_5854() instanceof class_1690)) {
                    continue;
                }

                playerEntities.add(playerEntity);
            }
        }

        return playerEntities;
    }

    /**
     * Like the other two scans, this walks every entity in the world; doLoop and doBeat each run
     * all three, so every beat makes three full passes.
     */
    private static List<class_1545> getBlazesForMusic(@NotNull class_638 clientWorld){
        List<class_1545> blazeEntities = new ArrayList<>();

        for(class_1297 entity : clientWorld.method_18112()) {
            if(entity instanceof class_1545 blazeEntity){
                blazeEntities.add(blazeEntity);
            }
        }

        return blazeEntities;
    }

    private static List<FireballPowerUpEntity> getFireballsForMusic(@NotNull class_638 clientWorld){
        List<FireballPowerUpEntity> fireballPowerUpEntities = new ArrayList<>();

        for(class_1297 entity : clientWorld.method_18112()) {
            if(entity instanceof FireballPowerUpEntity fireballPowerUpEntity){
                fireballPowerUpEntities.add(fireballPowerUpEntity);
            }
        }

        return fireballPowerUpEntities;
    }

    /** Music loop instances started for the current loop; they can be attached to entities. */
    public static List<MusicSoundInstance> MUSIC_SOUND_INSTANCES = new ArrayList<>();

    /**
     * The local player, class_310.method_1551().field_1724, gets a class_1109 built with the given
     * volume and getPitch() in category class_3419.field_15247. Any other entity gets the sound
     * through its world's method_43129 with the volume tripled and pitch fixed at 1.0, so the
     * last-lap shift applies only to the local player's sounds; 1.5 on another player becomes 4.5.
     */
    private static void playOnEntity(class_1297 entity, class_3414 soundEvent, float volume){
        if(entity.equals(class_310.method_1551().field_1724)){
            class_310.method_1551().method_1483().method_4873(new class_1109(soundEvent.method_14833(), class_3419.field_15247, volume, getPitch(), class_1113.method_43221(), false, 0, class_1113.class_1114.field_5476, 0.0, 0.0, 0.0, true));
        }else{
            entity.method_37908().method_43129(class_310.method_1551().field_1724, entity, soundEvent, class_3419.field_15247, volume*3, 1.0f);
        }
    }

    /** Attaches an unattached instance of the given type to the entity, unless one is already attached to it. */
    private static void attachToEntityIfNotAlready(class_1297 entity, MusicLoopTypes musicLoopType) {
        // Does nothing when this entity already has an instance of the type, so repeated beats
        // keep one instance per entity and type; when no unattached instance of the type is left,
        // nothing is attached either.
        if (MUSIC_SOUND_INSTANCES.stream().noneMatch(instance -> instance.entityId != null && instance.entityId.intValue() == entity.method_5628() && instance.musicLoopType.equals(musicLoopType))) {
            Optional<MusicSoundInstance> musicSoundInstanceOptional = MUSIC_SOUND_INSTANCES.stream().filter(instance -> instance.entityId == null && instance.musicLoopType.equals(musicLoopType)).findFirst();
            // Attaching only sets entityId, and matching compares method_5628() values, so the
            // instance follows whatever uses that id.
            musicSoundInstanceOptional.ifPresent(musicSoundInstance -> musicSoundInstance.entityId = entity.method_5628());
        }
    }

    /**
     * Clears entityId on the first instance of the type attached to this entity; findFirst stops
     * there, so any further matches keep their entityId.
     */
    private static void detachAllOfType(class_1297 entity, MusicLoopTypes musicLoopType) {
        Optional<MusicSoundInstance> musicSoundInstanceOptional = MUSIC_SOUND_INSTANCES.stream().filter(instance -> instance.entityId != null && instance.entityId.intValue() == entity.method_5628() && instance.musicLoopType.equals(musicLoopType)).findFirst();
        musicSoundInstanceOptional.ifPresent(musicSoundInstance -> musicSoundInstance.entityId = null);
    }

    /**
     * Uses category class_3419.field_15254 rather than the music's field_15247, triples the volume
     * like playOnEntity, and applies getPitch() to every entity.
     */
    private static void playSfxOnEntity(class_1297 entity, class_3414 soundEvent, float volume){
        entity.method_37908().method_43129(class_310.method_1551().field_1724, entity, soundEvent, class_3419.field_15254, volume*3, getPitch());
    }
}
