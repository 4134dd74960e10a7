/*
 * Plays layered, beat-timed music loops during a race, picking sounds from one numbered set chosen
 * by `set`. `update` is the entry point. While raceState is 0 it compares the NTP-synced time with
 * two stored timestamps: when the set's loop length has passed it starts a loop (`doLoop`, then
 * `doBeat` with startOfNewLoop true), and otherwise it runs `doBeat` once per beat. Any other
 * raceState resets the loop state. `doLoop` picks this cycle's loops from loopCounter, the local
 * player's effects and nearby players, class_1545 entities and fireball power-ups; for sets 4 and
 * 6 it also refills `MUSIC_SOUND_INSTANCES`, whose entries `doBeat` binds to entity ids and frees
 * again. All state is static, and `init` must run first because every sound field is null until it
 * does.
 */
package uk.co.pelnonia.bodkin_boats.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.track.BbRacingScoreboard;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.LatestCheckpointForPlayer;

public class MusicSystem {
    /**
     * Loop length per set, in the time units of `NtpTimeSync.getTrueTime()`. Its keys are also the
     * only values of `set` that make any music, because `update` returns early for any set missing
     * here.
     */
    private static final Map<Integer, Integer> TIME_PER_LOOP = Map.of(
        1, 3000,
        2, 3000,
        3, 3000,
        4, 6000,
        6, 7579,
        10, 36571
    );

    /**
     * Used twice: as the pitch of last-lap sounds and as the divisor of the loop length, so faster
     * playback keeps the loop timing in step (3000 / 1.2 = 2500).
     */
    private static final float LAST_LAP_PITCH_SHIFT = 1.2f;

    /**
     * Unboxes `TIME_PER_LOOP.get(set)`, so `set` must be a key or this throws; `update` checks
     * `containsKey` before any call. Example: set 6 on the last lap gives 7579 / 1.2 = 6315.83,
     * which the int cast truncates to 6315.
     */
    private static int getTimePerLoop(){
        int timePerLoop = TIME_PER_LOOP.get(set);

        if(lastLap){
            timePerLoop = (int)(timePerLoop / LAST_LAP_PITCH_SHIFT);
        }

        return timePerLoop;
    }

    /**
     * Returns 1.2 on the last lap and 1 otherwise. Every `MusicSoundInstance`, the local-player
     * branch of `playOnEntity` and `playSfxOnEntity` read it, so all of them change together when
     * `lastLap` flips.
     */
    private static float getPitch(){
        if(lastLap) {
            return LAST_LAP_PITCH_SHIFT;
        }

        return 1f;
    }

    /**
     * Beat interval = loop length / beats. Set 4: 6000 / 16 = 375; set 10: 36571 / 64 ≈ 571.4. Its
     * keys must match `TIME_PER_LOOP`, because `update` only checks that map before unboxing
     * `get(set)` here.
     */
    private static final Map<Integer, Integer> BEATS_PER_LOOP = Map.of(
        1, 4,
        2, 4,
        3, 4,
        4, 16,
        6, 24,
        10, 64
    );

    /**
     * Public and mutable. It selects the branch in `doLoop` and `doBeat`; any value not in
     * `TIME_PER_LOOP` makes `update` do nothing past the reset branch.
     */
    public static int set = 1;
    /**
     * Holds the time at which the current loop started, not an elapsed time. `update` sets it at
     * each loop start, and set 10's `doBeat` also rewrites it when it restarts a section.
     */
    private static long timeSinceLastLoop = 0;
    /**
     * Time of the most recent beat; `update` sets it on every loop start and every beat.
     */
    private static long timeSinceLastBeat = 0;
    /**
     * Counts loops since the last reset and drives every modulo choice in `doLoop`. It is
     * incremented only after `doLoop` and `doBeat` have run, so the first loop sees 0, which
     * passes every `%` test.
     */
    private static int loopCounter = 0;
    /**
     * Set by `doLoop` when the own lap reaches MAX_LAPS; only the reset branch of `update` clears
     * it.
     */
    private static boolean lastLap = false;
    /**
     * Once true, `doLoop` and `doBeat` return at once, so no further loops sound until a non-zero
     * raceState resets it.
     */
    private static boolean finishedRace = false;

    /**
     * Current section of set 10. It starts at Fireball, which matches none of SectionA, SectionB
     * or SectionC, so set 10's first beat on the ground counts as a section switch. The reset
     * branch in `update` does not restore it.
     */
    public static MusicLoopTypes LAST_SECTION = MusicLoopTypes.Fireball;


    /**
     * Public flag consumed by `doQueuedSounds`. That runs at every loop start, every beat and
     * every update with a non-zero raceState, so the sound fires at most once per time the flag is
     * raised.
     */
    public static boolean queuedRandomPowerUpDecideSound = false;

    /**
     * Pool of instances shared by `doLoop` and `doBeat`. An entry whose entityId is null is free;
     * `attachToEntityIfNotAlready` claims free entries and `detachAllOfType` releases them.
     * `doLoop` empties the pool at every loop start, and set 10's `doBeat` empties it at every
     * section restart.
     */
    public static List<MusicSoundInstance> MUSIC_SOUND_INSTANCES = new ArrayList<>();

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
     * Index i holds the sound registered as set_3_loop_(i+1).
     */
    private static final class_3414[] SET_3 = new class_3414[13];
    /**
     * Index i holds set_4_loop_(i+1). Indices 0–23 form a six-instrument by four-stage grid read
     * through `Set4.getLoop`; 24 and 25 are the player's base loops, and 28 is the fireball loop.
     */
    private static final class_3414[] SET_4 = new class_3414[29];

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

    private static class_3414 SET_10_LOOP_A;
    private static class_3414 SET_10_LOOP_B;
    private static class_3414 SET_10_LOOP_C;


    /**
     * Registers each sound in class_7923.field_41172 through class_2378.method_10230, under an id
     * built from `BodkinBoats.MOD_ID` and a fixed path, and stores the returned value.
     * Registration order does not matter, but every field read later in this class must be filled
     * here first.
     */
    public static void init(){
        SET_1_LOOP_1  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_1"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_1"))
        );
        SET_1_LOOP_2  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_2"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_2"))
        );
        SET_1_LOOP_3  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_3"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_3"))
        );
        SET_1_LOOP_4  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_4"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_4"))
        );
        SET_1_LOOP_5  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_5"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_5"))
        );
        SET_1_LOOP_6  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_6"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_6"))
        );
        SET_1_LOOP_7  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_7"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_7"))
        );
        SET_1_LOOP_8  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_8"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_8"))
        );

        SET_2_LOOP_1  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_2_loop_1"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_2_loop_1"))
        );

        // The loop index is 0-based and the registered names are 1-based, hence the i+1.
        for(int i = 0; i < SET_3.length; i++){
            SET_3[i] = class_2378.method_10230(
                class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_3_loop_" + (i+1)), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_3_loop_" + (i+1)))
            );
        }

        for(int i = 0; i < SET_4.length; i++){
            SET_4[i] = class_2378.method_10230(
                class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_4_loop_" + (i+1)), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_4_loop_" + (i+1)))
            );
        }


        SET_6_SWING_BASE = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_swing_base"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_swing_base"))
        );
        SET_6_KICKER = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_kicker"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_kicker"))
        );

        SET_6_SPACE_FILLER_A = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_a"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_a"))
        );
        SET_6_SPACE_FILLER_B = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_b"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_b"))
        );
        SET_6_SPACE_FILLER_C = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_c"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_space_filler_c"))
        );
        SET_6_LEAD_A = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_a"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_a"))
        );
        SET_6_LEAD_A_ENDING = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_a_ending"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_a_ending"))
        );
        SET_6_LEAD_B = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_b"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_b"))
        );
        SET_6_LEAD_B_ENDING = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_b_ending"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_b_ending"))
        );
        SET_6_LEAD_C = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_c"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_c"))
        );
        SET_6_LEAD_C_ENDING = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_c_ending"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_6_lead_c_ending"))
        );


        SET_10_LOOP_A  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_a"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_a"))
        );
        SET_10_LOOP_B  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_b"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_b"))
        );
        SET_10_LOOP_C  = class_2378.method_10230(
            class_7923.field_41172, class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_c"), class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_10_loop_c"))
        );

    }

    /**
     * Acts only when `set` is 6, passing each of its eleven sounds to method_4757 with arguments 1
     * and 0.001f; for any other set it does nothing.
     */
    public static void playAllSoundsInSetVeryQuiet(){
        if(set == 6){
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_SWING_BASE, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_KICKER, 1, 0.001f));

            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_SPACE_FILLER_A, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_SPACE_FILLER_B, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_SPACE_FILLER_C, 1, 0.001f));

            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_A, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_A_ENDING, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_B, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_B_ENDING, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_C, 1, 0.001f));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(SET_6_LEAD_C_ENDING, 1, 0.001f));
        }
    }

    /**
     * Called repeatedly by its caller; timing depends only on `getTrueTime`, so the music keeps
     * its tempo however often this is called.
     */
    public static void update(int raceState, @NotNull class_638 clientWorld, @NotNull class_746 player){

        // Any non-zero raceState clears the loop state, so the next zero-state call starts from
        // loop 0 and first-lap pitch. Queued sounds still fire here, so a raised flag is not held
        // until the race starts.
        if(raceState != 0){
            timeSinceLastLoop = 0;
            timeSinceLastBeat = 0;
            loopCounter = 0;
            lastLap = false;
            finishedRace = false;

            doQueuedSounds(player);

            return;
        }

        long now = NtpTimeSync.getTrueTime();

        // Guards the unboxing in `getTimePerLoop` and `BEATS_PER_LOOP.get`; an unknown set stays
        // silent.
        if(!TIME_PER_LOOP.containsKey(set)){
            return;
        }

        // Because the reset set timeSinceLastLoop to 0, the first zero-state call starts a loop at
        // once whenever `now` exceeds the loop length. Resetting both timestamps re-aligns the
        // beats to the new loop. `doLoop` must run before `doBeat`, because `doLoop` refills the
        // pool that `doBeat`(true) then attaches. The counter rises only afterwards, so both see
        // the old count.
        if(now - timeSinceLastLoop > getTimePerLoop()){
            timeSinceLastLoop = now;
            timeSinceLastBeat = now;
            doQueuedSounds(player);
            doLoop(raceState, clientWorld, player);
            doBeat(clientWorld, player, true);
            loopCounter += 1;
        }
        else if(now - timeSinceLastBeat > (float)getTimePerLoop() / BEATS_PER_LOOP.get(set)){
            timeSinceLastBeat = now;
            doQueuedSounds(player);
            doBeat(clientWorld, player, false);
        }
    }

    private static void doLoop(int raceState, @NotNull class_638 clientWorld, @NotNull class_746 player){

        // Maps instrument 1–6 and stage 1–4 to (instrument−1)·4 + stage−1, a value in 0–23.
        // Example: instrument 6, stage 3 → 20 + 2 = 22; instrument 1, stage 1 → 0.
        class Set4{
            public static int getLoop(int instrument, int stage){
                return ((instrument-1) * 4) + stage-1;
            }
        }

        // Drops every instance from the previous loop, so all attachments are rebuilt by the
        // `doBeat`(true) call that follows.
        MUSIC_SOUND_INSTANCES.clear();


        if(raceState == 0){ //playing race
            // are we on the last lap?
            Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = BbRacingScoreboard.getLatestCheckpointForSelf();

            // Example with MAX_LAPS 3: the first loop that sees lap 3 sets `lastLap` and sends the
            // message once, because `!lastLap` blocks repeats; a later lap of 4 sets
            // `finishedRace`. With MAX_LAPS 1 neither flag is ever set, since `finishedRace` needs
            // `lastLap` first.
            if(!lastLap && BodkinBoatsClient.MAX_LAPS > 1 && mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap == BodkinBoatsClient.MAX_LAPS) {
                lastLap = true;
                player.method_43496(class_2561.method_30163("Final lap!"));
            }
            else if(lastLap && mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap > BodkinBoatsClient.MAX_LAPS) {
                finishedRace = true;
            }
        }

        // Returns after the pool was cleared, so a finished race leaves no pooled instances to
        // play.
        if(finishedRace){
            return;
        }

        // Example: loop 0 passes all four tests; loop 4 passes every-other and every-fourth but
        // not every-eighth; loop 12 likewise.
        boolean isEveryOtherLoop = loopCounter % 2 == 0;
        boolean isEveryForthLoop = loopCounter % 4 == 0;
        boolean isEveryEighthLoop = loopCounter % 8 == 0;
        boolean isEverySixteenthLoop = loopCounter % 16 == 0;

        // `gotBlaze` is true when the player has INVERSION_EFFECT. The three flags are read fresh
        // every loop, so an effect counts only if it is active at the loop start.
        boolean gotBlaze = player.method_6059(BodkinBoats.INVERSION_EFFECT);
        boolean gotShieldOrGhost = player.method_6059(BodkinBoats.SHIELD_EFFECT) || player.method_6059(BodkinBoats.GHOST_EFFECT);
        boolean isWarping = player.method_6059(BodkinBoats.WARP_EFFECT);

        // Each list comes from a full scan of the world's entities, done again every loop and
        // every beat.
        List<class_1657> otherPlayers = getPlayerEntitiesForMusic(clientWorld, player);
        List<class_1545> blazes = getBlazesForMusic(clientWorld);
        List<FireballPowerUpEntity> fireballs = getFireballsForMusic(clientWorld);

        // Set 1: the player's base is loop 8 on loops 0, 4, 8… and loop 1 otherwise. class_1545
        // entities get loop 4 on loops 0, 8, 16… and loop 5 on 4, 12, 20…, but only while the
        // player lacks INVERSION_EFFECT.
        if(set == 1) {
            if(isEveryForthLoop) {
                playOnEntity(player, SET_1_LOOP_8, 0.3f);
            }
            else {
                playOnEntity(player, SET_1_LOOP_1, 0.3f);
            }

            if(gotBlaze) {
                playOnEntity(player, SET_1_LOOP_3, 1.5f);
                playOnEntity(player, SET_1_LOOP_4, 1.6f);
            }
            if(gotShieldOrGhost) {
                playOnEntity(player, SET_1_LOOP_2, 1.5f);
            }
            for (class_1657 otherPlayer : otherPlayers) {
                if(isEveryOtherLoop){
                    playOnEntity(otherPlayer, SET_1_LOOP_2, 1.5f);
                }
                else {
                    playOnEntity(otherPlayer, SET_1_LOOP_7, 1.5f);
                }
            }
            if(!gotBlaze) {
                for (class_1545 blazeEntity : blazes) {
                    playOnEntity(blazeEntity, SET_1_LOOP_3, 1.5f);

                    if(isEveryEighthLoop){
                        playOnEntity(blazeEntity, SET_1_LOOP_4, 1.6f);
                    }
                    else if(isEveryForthLoop){
                        playOnEntity(blazeEntity, SET_1_LOOP_5, 1.6f);
                    }
                }
            }

            for (FireballPowerUpEntity fireballPowerUpEntity : fireballs) {
                playOnEntity(fireballPowerUpEntity, SET_1_LOOP_2, 1.5f);
                playOnEntity(fireballPowerUpEntity, SET_1_LOOP_6, 2f);
            }
        }
        else if(set == 2){
            for (class_1657 otherPlayer : otherPlayers) {
                playOnEntity(otherPlayer, SET_2_LOOP_1, 1.5f);
            }
        }
        else if(set == 3){
            // Set 3: index 9 plays on every other player on every loop, and each effect adds its
            // own loop on the player. The inner every-fourth and every-eighth tests sit inside the
            // every-other block; that loses nothing, because multiples of 4 and 8 are always even.
            for (class_1657 otherPlayer : otherPlayers) {
                playOnEntity(otherPlayer, SET_3[9], 1f);
            }
            if(gotShieldOrGhost) {
                playOnEntity(player, SET_3[11], 1f);
            }
            if(gotBlaze) {
                playOnEntity(player, SET_3[10], 1f);
            }
            if(isWarping) {
                playOnEntity(player, SET_3[12], 1f);
            }

            for (FireballPowerUpEntity fireballPowerUpEntity : fireballs) {
                playOnEntity(fireballPowerUpEntity, SET_3[10], 1f);
            }

            for (class_1545 blazeEntity : blazes) {
                playOnEntity(blazeEntity, SET_3[10], 1f);
            }

            if(isEveryOtherLoop) {
                playOnEntity(player, SET_3[0], 1f);
                playOnEntity(player, SET_3[1], 1f);

                for (class_1657 otherPlayer : otherPlayers) {
                    playOnEntity(otherPlayer, SET_3[2], 1f);

                    if(isEveryForthLoop) {
                        playOnEntity(otherPlayer, SET_3[5], 1f);
                    }
                    if(isEveryEighthLoop) {
                        playOnEntity(otherPlayer, SET_3[8], 1f);
                    }
                }

                for (FireballPowerUpEntity fireballPowerUpEntity : fireballs) {
                    playOnEntity(fireballPowerUpEntity, SET_3[3], 1f);
                    if(isEveryForthLoop) {
                        playOnEntity(fireballPowerUpEntity, SET_3[7], 1f);
                    }
                }

                for (class_1545 blazeEntity : blazes) {
                    playOnEntity(blazeEntity, SET_3[4], 1f);
                    if(isEveryForthLoop) {
                        playOnEntity(blazeEntity, SET_3[6], 1f);
                    }
                }
            }

        }
        else if(set == 4){
            // Maps loopCounter % 16 to a stage: even values below 8 give 1, odd below 8 give 2,
            // even from 8 give 3, odd from 8 give 4. Stages therefore alternate 1,2 for eight
            // loops and then 3,4 for eight. Example: loopCounter 27 → 11 → stage 4. The fallback
            // runs only for a negative counter, where `%` yields a negative or zero remainder.
            int stage;
            if(loopCounter % 16 == 0 || loopCounter % 16 == 2 || loopCounter % 16 == 4 || loopCounter % 16 == 6){
                stage = 1;
            }
            else if(loopCounter % 16 == 1 || loopCounter % 16 == 3 || loopCounter % 16 == 5 || loopCounter % 16 == 7){
                stage = 2;
            }
            else if(loopCounter % 16 == 8 || loopCounter % 16 == 10 || loopCounter % 16 == 12 || loopCounter % 16 == 14){
                stage = 3;
            }
            else if(loopCounter % 16 == 9 || loopCounter % 16 == 11 || loopCounter % 16 == 13 || loopCounter % 16 == 15){
                stage = 4;
            }
            else{
                System.out.println("[Set 4] tried to calculate invalid stage");
                stage = 1;
            }


            // Base loop 24 on stages 1 and 3, loop 25 on stages 2 and 4.
            if(stage == 1 || stage == 3){
                playOnEntity(player, SET_4[24], 0.5f);
            }
            else{
                playOnEntity(player, SET_4[25], 0.5f);
            }

            // Instrument 6 comes in only from the sixth loop onward (loopCounter 5).
            if(loopCounter > 4){
                playOnEntity(player, SET_4[Set4.getLoop(6, stage)], 0.8f);
            }


            // One free OtherPlayer instance for each other player present now; `doBeat` binds them
            // to players.
            for (int i = 0; i < otherPlayers.size(); i++) {
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(1, stage)], MusicLoopTypes.OtherPlayer, 1.5f, getPitch()));
            }

            // A fixed 20 Blaze and 20 Fireball instances are created whatever the entity counts.
            // That caps how many class_1545 entities and fireballs can hold a loop at once; any
            // beyond 20 find no free instance.
            for (int i = 0; i < 20; i++) {
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(2, stage)], MusicLoopTypes.Blaze, 1.5f, getPitch()));
                MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[28], MusicLoopTypes.Fireball, 1.5f, getPitch()));
            }


            // One free instance each for the three player effects at volume 4. `doBeat` binds them
            // to the player or leaves them free, depending on the effects.
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(3, stage)], MusicLoopTypes.AttachedBlaze, 4f, getPitch()));
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(4, stage)], MusicLoopTypes.AttachedShield, 4f, getPitch()));
            MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_4[Set4.getLoop(5, stage)], MusicLoopTypes.AttachedWarp, 4f, getPitch()));

            // Set 4 hands its pool to method_4873 here, right after building it. The check at the
            // end of this method skips set 4, so these instances are not passed twice.
            for (MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES) {
                class_310.method_1551().method_1483().method_4873(musicSoundInstance);
            }

            // Separately from the pooled instances, each active effect also plays its stage loop
            // directly on the player.
            if(gotBlaze){
                playOnEntity(player, SET_4[Set4.getLoop(3, stage)], 4f);
            }
            if(gotShieldOrGhost){
                playOnEntity(player, SET_4[Set4.getLoop(4, stage)], 4f);
            }
            if(isWarping){
                playOnEntity(player, SET_4[Set4.getLoop(5, stage)], 1.8f);
            }
        }
        else if(set == 6){
            // Set 6: kicker and swing base play every loop. The lead follows an eight-loop cycle,
            // A, A-ending, B, B-ending, A, A-ending, C, C-ending, and each other player gets a
            // space filler with the same letter at volume 3.
            playOnEntity(player, SET_6_KICKER, 1f);
            playOnEntity(player, SET_6_SWING_BASE, 1f);

            if(loopCounter % 8 == 0 || loopCounter % 8 == 4){
                playOnEntity(player, SET_6_LEAD_A, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_A, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
            else if(loopCounter % 8 == 1 || loopCounter % 8 == 5){
                playOnEntity(player, SET_6_LEAD_A_ENDING, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_A, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
            else if(loopCounter % 8 == 2){
                playOnEntity(player, SET_6_LEAD_B, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_B, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
            else if(loopCounter % 8 == 3){
                playOnEntity(player, SET_6_LEAD_B_ENDING, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_B, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
            else if(loopCounter % 8 == 6){
                playOnEntity(player, SET_6_LEAD_C, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_C, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }
            else if(loopCounter % 8 == 7){
                playOnEntity(player, SET_6_LEAD_C_ENDING, 1f);
                for (int i = 0; i < otherPlayers.size(); i++) {
                    MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_6_SPACE_FILLER_C, MusicLoopTypes.OtherPlayer, 3f, getPitch()));
                }
            }

        }
        else if(set == 10) {

        }

        // Hands the pool to method_4873 for every set but 4. For sets 1–3 and 10 the pool is empty
        // after the clear, so only set 6's filler instances are affected.
        if(set != 4) {
            for (MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES) {
                class_310.method_1551().method_1483().method_4873(musicSoundInstance);
            }
        }
    }

    /**
     * Runs on every beat and once at each loop start with startOfNewLoop true. Attach calls
     * repeated on later beats do nothing for entities already bound, but they bind entities that
     * appeared during the loop to any free instance left.
     */
    private static void doBeat(@NotNull class_638 clientWorld, @NotNull class_746 player, boolean startOfNewLoop){
        if(finishedRace){
            return;
        }

        List<class_1657> otherPlayers = getPlayerEntitiesForMusic(clientWorld, player);
        List<class_1545> blazes = getBlazesForMusic(clientWorld);
        List<FireballPowerUpEntity> fireballs = getFireballsForMusic(clientWorld);

        boolean gotBlaze = player.method_6059(BodkinBoats.INVERSION_EFFECT);
        boolean gotShieldOrGhost = player.method_6059(BodkinBoats.SHIELD_EFFECT) || player.method_6059(BodkinBoats.GHOST_EFFECT);
        boolean isWarping = player.method_6059(BodkinBoats.WARP_EFFECT);

        // Set 4 binds every eligible entity. Each effect instance is bound while its effect lasts
        // and freed as soon as it ends, so a regained effect can claim it again.
        if(set == 4){

            for (class_1657 otherPlayer : otherPlayers) {
                attachToEntityIfNotAlready(otherPlayer, MusicLoopTypes.OtherPlayer);
            }
            for (class_1545 blaze : blazes) {
                attachToEntityIfNotAlready(blaze, MusicLoopTypes.Blaze);
            }
            for (FireballPowerUpEntity fireballPowerUpEntity : fireballs) {
                attachToEntityIfNotAlready(fireballPowerUpEntity, MusicLoopTypes.Fireball);
            }
            if(gotBlaze){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedBlaze);
            }
            else{
                detachAllOfType(player, MusicLoopTypes.AttachedBlaze);
            }
            if(gotShieldOrGhost){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedShield);
            }
            else{
                detachAllOfType(player, MusicLoopTypes.AttachedShield);
            }
            if(isWarping){
                attachToEntityIfNotAlready(player, MusicLoopTypes.AttachedWarp);
            }
            else{
                detachAllOfType(player, MusicLoopTypes.AttachedWarp);
            }
        }
        else if(set == 6){
            // Set 6 binds only the other-player filler instances.
            for (class_1657 otherPlayer : otherPlayers) {
                attachToEntityIfNotAlready(otherPlayer, MusicLoopTypes.OtherPlayer);
            }
        }
        else if(set == 10) {
        	// Set 10 picks a section from the last checkpoint index: below 3 → A, 3 → B, 4–8 → C,
        	// 9 → B, 10 and above → A. Example: index 6 gives SectionC.
        	MusicLoopTypes section = LAST_SECTION;
        	MusicLoopTypes newSection;
        	if(ClientCheckpointTracker.lastCheckpointIndex < 3) {
        		newSection = MusicLoopTypes.SectionA;
        	}
        	else if(ClientCheckpointTracker.lastCheckpointIndex < 4) {
        		newSection = MusicLoopTypes.SectionB;
        	}
        	else if(ClientCheckpointTracker.lastCheckpointIndex < 9) {
        		newSection = MusicLoopTypes.SectionC;
        	}
        	else if(ClientCheckpointTracker.lastCheckpointIndex < 10) {
        		newSection = MusicLoopTypes.SectionB;
        	}
        	else {
        		newSection = MusicLoopTypes.SectionA;
        	}

            // A section change only takes effect while BOAT_ON_GROUND is true; otherwise the old
            // section carries on, and at a loop start it simply restarts.
            boolean switchingSection = newSection != section && BodkinBoatsClient.BOAT_ON_GROUND;

            // If `section` still holds its initial Fireball value, the final else branch runs and
            // plays SET_10_LOOP_C.
            if (switchingSection || startOfNewLoop) {

            	if(switchingSection) {
                	section = newSection;
                	LAST_SECTION = section;
                }

                // Restarts the loop timer, so `update` measures the next full loop from this
                // switch rather than from the old loop start. timeSinceLastBeat is left unchanged.
                timeSinceLastLoop = NtpTimeSync.getTrueTime();

                // Each branch frees the player's other two section instances, rebuilds the pool
                // with one instance of the chosen section, passes it to method_4873 and binds it
                // to the player. Detaching must come before `clear`, while the old instances are
                // still in the list.
                if (section == MusicLoopTypes.SectionA) {
                	detachAllOfType(player, MusicLoopTypes.SectionB);
                	detachAllOfType(player, MusicLoopTypes.SectionC);
                	MUSIC_SOUND_INSTANCES.clear();
                	MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_A, MusicLoopTypes.SectionA, 1f, getPitch()));

                    for (MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES) {
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                	attachToEntityIfNotAlready(player, MusicLoopTypes.SectionA);
                }
                else if (section == MusicLoopTypes.SectionB) {
                	detachAllOfType(player, MusicLoopTypes.SectionA);
                	detachAllOfType(player, MusicLoopTypes.SectionC);
                	MUSIC_SOUND_INSTANCES.clear();
                	MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_B, MusicLoopTypes.SectionB, 1f, getPitch()));

                    for (MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES) {
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                	attachToEntityIfNotAlready(player, MusicLoopTypes.SectionB);
                }
                else {
                	detachAllOfType(player, MusicLoopTypes.SectionA);
                	detachAllOfType(player, MusicLoopTypes.SectionB);
                	MUSIC_SOUND_INSTANCES.clear();
                	MUSIC_SOUND_INSTANCES.add(new MusicSoundInstance(SET_10_LOOP_C, MusicLoopTypes.SectionC, 1f, getPitch()));

                    for (MusicSoundInstance musicSoundInstance : MUSIC_SOUND_INSTANCES) {
                        class_310.method_1551().method_1483().method_4873(musicSoundInstance);
                    }

                	attachToEntityIfNotAlready(player, MusicLoopTypes.SectionC);
                }
            }
        }
    }

    /**
     * The flag is cleared before the sound plays, so each raised flag yields exactly one sound.
     */
    private static void doQueuedSounds(@NotNull class_746 player){
        if(queuedRandomPowerUpDecideSound) {
            queuedRandomPowerUpDecideSound = false;
            playSfxOnEntity(player, BodkinBoats.QUESTION_MARK_SPIN_END_SOUND, 0.5f);
        }
    }

    /**
     * Includes only players other than the given one whose method_5854() is a class_1690; any
     * other player is left out of the music.
     */
    private static List<class_1657> getPlayerEntitiesForMusic(@NotNull class_638 clientWorld, @NotNull class_746 player){
        List<class_1657> playerEntities = new ArrayList<>();

        for (class_1297 entity : clientWorld.method_18112()) {
            if(entity instanceof class_1657 playerEntity && !playerEntity.equals(player)) {
                if(playerEntity.method_5854() instanceof class_1690) {
                    playerEntities.add(playerEntity);
                }
            }
        }

        return playerEntities;
    }

    /**
     * Collects every class_1545 entity in the world, with no distance or other filter.
     */
    private static List<class_1545> getBlazesForMusic(@NotNull class_638 clientWorld){
        List<class_1545> blazeEntities = new ArrayList<>();

        for (class_1297 entity : clientWorld.method_18112()) {
            if(entity instanceof class_1545 blazeEntity) {
                blazeEntities.add(blazeEntity);
            }
        }

        return blazeEntities;
    }

    /**
     * Collects every FireballPowerUpEntity in the world, with no distance or other filter.
     */
    private static List<FireballPowerUpEntity> getFireballsForMusic(@NotNull class_638 clientWorld){
        List<FireballPowerUpEntity> fireballPowerUpEntities = new ArrayList<>();

        for (class_1297 entity : clientWorld.method_18112()) {
            if(entity instanceof FireballPowerUpEntity fireballPowerUpEntity) {
                fireballPowerUpEntities.add(fireballPowerUpEntity);
            }
        }

        return fireballPowerUpEntities;
    }

    /**
     * The local player (field_1724) gets a directly built class_1109 with `getPitch()`, zero
     * coordinates and the final flag true. Any other entity goes through the world's method_43129
     * with the volume tripled and pitch fixed at 1: volume 1.5f becomes 4.5f.
     */
    private static void playOnEntity(class_1297 entity, class_3414 soundEvent, float volume){
        if(entity.equals(class_310.method_1551().field_1724)){
            class_310.method_1551().method_1483().method_4873(
                new class_1109(
                    soundEvent.method_14833(),
                    class_3419.field_15247,
                    volume,
                    getPitch(),
                    class_1113.method_43221(),
                    false,
                    0,
                    class_1113.class_1114.field_5476,
                    0,
                    0,
                    0,
                    true
                )
            );
        }
        else {
            entity.method_37908().method_43129(
                class_310.method_1551().field_1724,
                entity,
                soundEvent,
                class_3419.field_15247,
                volume * 3f,
                1f
            );
        }
    }

    /**
     * Binds only if no instance of this type already holds the entity's id, so one entity never
     * holds two instances of one type. Otherwise the first free instance of the type takes the id;
     * if none is free, nothing happens.
     */
    private static void attachToEntityIfNotAlready(class_1297 entity, MusicLoopTypes musicLoopType){
        if(MUSIC_SOUND_INSTANCES.stream().noneMatch(x -> x.entityId != null && x.entityId == entity.method_5628() && x.musicLoopType.equals(musicLoopType))) {
            Optional<MusicSoundInstance> musicSoundInstanceOptional = MUSIC_SOUND_INSTANCES.stream().filter(x -> x.entityId == null && x.musicLoopType.equals(musicLoopType)).findFirst();
            musicSoundInstanceOptional.ifPresent(musicSoundInstance -> musicSoundInstance.entityId = entity.method_5628());
        }
    }

    /**
     * Frees only the first match. Because `attachToEntityIfNotAlready` never gives an entity two
     * instances of one type, at most one instance can match.
     */
    private static void detachAllOfType(class_1297 entity, MusicLoopTypes musicLoopType){
        Optional<MusicSoundInstance> musicSoundInstanceOptional = MUSIC_SOUND_INSTANCES.stream().filter(x -> x.entityId != null && x.entityId == entity.method_5628() && x.musicLoopType.equals(musicLoopType)).findFirst();
        musicSoundInstanceOptional.ifPresent(musicSoundInstance -> musicSoundInstance.entityId = null);
    }

    /**
     * Unlike music loops, uses category field_15254. The volume is tripled, and the pitch follows
     * `getPitch`, so on the last lap these sounds shift to 1.2 as well.
     */
    private static void playSfxOnEntity(class_1297 entity, class_3414 soundEvent, float volume){
        entity.method_37908().method_43129(
            class_310.method_1551().field_1724,
            entity,
            soundEvent,
            class_3419.field_15254,
            volume * 3,
            getPitch()
        );
    }
}
