/*
 * Plays layered looping sounds while the race state is 0 and the player's method_5854 result is a
 * class_1690, choosing which registered sound events to play from the active set, the player's
 * status effects and the entities in the world. init registers every sound event and must run
 * before update, since the sound fields stay null until then. On each call, update starts one loop
 * through doLoop once 3000 ms have passed since the last one, and between loops it checks queued
 * sounds every quarter loop. All state is static and shared: set and
 * queuedRandomPowerUpDecideSound are public, so other code can switch the set or queue the effect
 * sound.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.powerups.fireball.FireballPowerUpEntity;

public class MusicSystem {
    /**
     * Length of one loop in milliseconds; update derives the quarter-loop interval from it, 3000 /
     * 4 = 750 ms.
     */
    private static final int TIME_PER_LOOP = 3000;

    /**
     * Selects the branch in doLoop: 1, 2 or 3; any other value makes doLoop play nothing, though
     * queued sounds still play.
     */
    public static int set = 1;
    /**
     * Epoch-millisecond timestamp of the last full loop; 0 after a reset, so the next qualifying
     * update starts a loop at once.
     */
    private static long timeSinceLastLoop = 0;
    private static long timeSinceLastQuarterLoop = 0;
    /**
     * Counts loops since the last reset; doLoop reads it before update increments it, so the first
     * loop sees 0 and every modulo test in doLoop passes.
     */
    private static int loopCounter = 0;
    /**
     * Set by other code to request the effect sound; doQueuedSounds clears it before playing, so
     * one request plays once.
     */
    public static boolean queuedRandomPowerUpDecideSound = false;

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
     * Holds set_3_loop_1 to set_3_loop_13, index i for loop i + 1, so SET_3[9] is set_3_loop_10.
     */
    private static final class_3414[] SET_3 = new class_3414[13];

    /**
     * Registers every sound with class_2378.method_10230, using the same mod-namespaced id both as
     * the key and as the argument to class_3414.method_47908, and keeps each returned object for
     * playback.
     */
    public static void init() {
        SET_1_LOOP_1 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_1"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_1"))
        );

        SET_1_LOOP_2 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_2"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_2"))
        );

        SET_1_LOOP_3 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_3"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_3"))
        );

        SET_1_LOOP_4 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_4"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_4"))
        );

        SET_1_LOOP_5 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_5"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_5"))
        );

        SET_1_LOOP_6 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_6"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_6"))
        );

        SET_1_LOOP_7 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_7"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_7"))
        );

        SET_1_LOOP_8 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_8"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_1_loop_8"))
        );

        SET_2_LOOP_1 = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655(BodkinBoats.MOD_ID, "set_2_loop_1"),
            class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_2_loop_1"))
        );

        // Loop ids are 1-based while the array is 0-based, hence i + 1.
        for (int i = 0; i < SET_3.length; i++) {
            SET_3[i] = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(BodkinBoats.MOD_ID, "set_3_loop_" + (i + 1)),
                class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "set_3_loop_" + (i + 1)))
            );
        }
    }

    /**
     * In any state other than the playing one, this resets the timers and counter but still
     * flushes queued sounds on every call.
     */
    public static void update(int raceState, @NotNull class_638 clientWorld, @NotNull class_746 player) {
        if (raceState == 0 && player.method_5854() instanceof class_1690) {
            long now = Instant.now().toEpochMilli();
            // Example: last loop at 10000 and a call at 13100 gives 3100 > 3000, so a loop plays;
            // a call at 10800 fails this test, but 800 > 750 passes the quarter test below.
            if (now - timeSinceLastLoop > TIME_PER_LOOP) {
                timeSinceLastLoop = now;
                // Resetting the quarter timer here keeps quarter checks aligned to the start of
                // each loop.
                timeSinceLastQuarterLoop = now;
                // Queued sounds are flushed first, in the same call that starts the loop.
                doQueuedSounds(player);
                doLoop(clientWorld, player);
                // Incremented after doLoop, so the loop just played used the old count.
                loopCounter += 1;
            }
            else if (now - timeSinceLastQuarterLoop > (float)TIME_PER_LOOP / 4f) {
                timeSinceLastQuarterLoop = now;
                doQueuedSounds(player);
            }
        }
        else {
            // Zeroing both timestamps makes now - 0 exceed both intervals, so a fresh loop starts
            // as soon as the conditions hold again.
            timeSinceLastLoop = 0;
            timeSinceLastQuarterLoop = 0;
            loopCounter = 0;
            doQueuedSounds(player);
        }
    }

    private static void doLoop(@NotNull class_638 clientWorld, @NotNull class_746 player) {
        // Each flag is true when the counter is a multiple of 2, 4, 8 or 16; for example, counter
        // 12 gives true, true, false, false.
        boolean isEveryOtherLoop = (loopCounter % 2) == 0;
        boolean isEveryForthLoop = (loopCounter % 4) == 0;
        boolean isEveryEighthLoop = (loopCounter % 8) == 0;
        boolean isEverySixteenthLoop = (loopCounter % 16) == 0;

        // These status-effect checks on the player add extra layers but do not change the timing.
        boolean gotBlaze = player.method_6059(class_1294.field_5908);
        boolean gotShield = player.method_6059(class_1294.field_5907);
        boolean isWarping = player.method_6059(class_1294.field_5927);

        // Each lookup walks the whole entity list, so one loop makes three passes.
        List<class_1657> otherPlayers = getPlayerEntitiesForMusic(clientWorld, player); // for all sets
        List<class_1545> blazes = getBlazesForMusic(clientWorld); // for set 1 and 3
        List<FireballPowerUpEntity> fireballs = getFireballsForMusic(clientWorld); // for set 1 and 3

        if (set == 1) {
            // Base layer: SET_1_LOOP_8 on counters divisible by 4 (0, 4, 8 and so on),
            // SET_1_LOOP_1 on the rest.
            if (isEveryForthLoop) {
                playOnEntity(player, SET_1_LOOP_8, 0.3f);
            }
            else {
                playOnEntity(player, SET_1_LOOP_1, 0.3f);
            }

            if (gotBlaze) {
                playOnEntity(player, SET_1_LOOP_3, 1.5f);
                playOnEntity(player, SET_1_LOOP_4, 1.6f);

            }

            if (gotShield) {
                playOnEntity(player, SET_1_LOOP_2, 1.5f);
            }

            // Each other player's layer alternates: SET_1_LOOP_2 on even counters, SET_1_LOOP_7 on
            // odd ones.
            for (class_1657 otherPlayer : otherPlayers) {
                if (isEveryOtherLoop) {
                    playOnEntity(otherPlayer, SET_1_LOOP_2, 1.5f);
                }
                else {
                    playOnEntity(otherPlayer, SET_1_LOOP_7, 1.5f);
                }
            }

            // When the player has the field_5908 effect, the player's own layer already plays
            // SET_1_LOOP_3 and SET_1_LOOP_4, so the class_1545 entities are skipped.
            if (!gotBlaze) {
                for (class_1545 blaze : blazes) {
                    playOnEntity(blaze, SET_1_LOOP_3, 1.5f);
                    // The eighth test comes first because every multiple of 8 is also a multiple
                    // of 4: counter 8 plays LOOP_4, while counters 4 and 12 play LOOP_5.
                    if (isEveryEighthLoop) {
                        playOnEntity(blaze, SET_1_LOOP_4, 1.6f);
                    }
                    else if (isEveryForthLoop) {
                        playOnEntity(blaze, SET_1_LOOP_5, 1.6f);
                    }
                }
            }

            for (FireballPowerUpEntity fireball : fireballs) {
                playOnEntity(fireball, SET_1_LOOP_2, 1.5f);
                playOnEntity(fireball, SET_1_LOOP_6, 2f);
            }

        }
        else if (set == 2) {
            // Set 2 only layers sound on other players, so with no other qualifying players it
            // plays nothing.
            for (class_1657 otherPlayer : otherPlayers) {
                playOnEntity(otherPlayer, SET_2_LOOP_1, 1.5f);
            }
        }
        else if (set == 3) {
            // The layers in this part of set 3 play on every loop; the block under
            // isEveryOtherLoop adds layers only on even counters.
            for (class_1657 otherPlayer : otherPlayers) {
                playOnEntity(otherPlayer, SET_3[9], 1f);
            }

            if (gotShield) {
                playOnEntity(player, SET_3[11], 1f);
            }

            if (gotBlaze) {
                playOnEntity(player, SET_3[10], 1f);
            }

            if (isWarping) {
                playOnEntity(player, SET_3[12], 1f);
            }

            for (FireballPowerUpEntity fireball : fireballs) {
                playOnEntity(fireball, SET_3[10], 1f);
            }

            for (class_1545 blaze : blazes) {
                playOnEntity(blaze, SET_3[10], 1f);
            }

            // The inner fourth and eighth tests are reached only on even counters, which includes
            // every multiple of 4 or 8.
            if (isEveryOtherLoop) {
                playOnEntity(player, SET_3[0], 1f);
                playOnEntity(player, SET_3[1], 1f);

                for (class_1657 otherPlayer : otherPlayers) {
                    playOnEntity(otherPlayer, SET_3[2], 1f);
                    if (isEveryForthLoop) {
                        playOnEntity(otherPlayer, SET_3[5], 1f);
                    }
                    if (isEveryEighthLoop) {
                        playOnEntity(otherPlayer, SET_3[8], 1f);
                    }
                }

                for (FireballPowerUpEntity fireball : fireballs) {
                    playOnEntity(fireball, SET_3[3], 1f);
                    if (isEveryForthLoop) {
                        playOnEntity(fireball, SET_3[7], 1f);
                    }
                }

                for (class_1545 blaze : blazes) {
                    playOnEntity(blaze, SET_3[4], 1f);
                    if (isEveryForthLoop) {
                        playOnEntity(blaze, SET_3[6], 1f);
                    }
                }
            }
        }
    }

    /**
     * Plays at most one queued effect sound per call, through playSfxOnEntity at 0.5f, which
     * becomes volume 1.5f.
     */
    private static void doQueuedSounds(@NotNull class_746 player) {
        if (queuedRandomPowerUpDecideSound) {
            queuedRandomPowerUpDecideSound = false;
            playSfxOnEntity(player, BodkinBoats.QUESTION_MARK_SPIN_END_SOUND, 0.5f);
        }
    }

    /**
     * Collects every player entity other than the given one whose method_5854 result is a
     * class_1690; equals excludes the given player.
     */
    private static List<class_1657> getPlayerEntitiesForMusic(@NotNull class_638 clientWorld, @NotNull class_746 player) {
        List<class_1657> playerEntities = new ArrayList<>();
        for (class_1297 entity : clientWorld.method_18112()) {
            if (entity instanceof class_1657 playerEntity) {
                if (!playerEntity.equals(player) && playerEntity.method_5854() instanceof class_1690) {
                    playerEntities.add(playerEntity);
                }
            }
        }
        return playerEntities;
    }

    /**
     * Collects every class_1545 in the world's entity list, with no distance or state filter.
     */
    private static List<class_1545> getBlazesForMusic(@NotNull class_638 clientWorld) {
        List<class_1545> blazeEntities = new ArrayList<>();
        for (class_1297 entity : clientWorld.method_18112()) {
            if (entity instanceof class_1545 blazeEntity) {
                blazeEntities.add(blazeEntity);
            }
        }
        return blazeEntities;
    }

    /**
     * Same scan as above, keeping only FireballPowerUpEntity instances.
     */
    private static List<FireballPowerUpEntity> getFireballsForMusic(@NotNull class_638 clientWorld) {
        List<FireballPowerUpEntity> fireballPowerUpEntities = new ArrayList<>();
        for (class_1297 entity : clientWorld.method_18112()) {
            if (entity instanceof FireballPowerUpEntity fireballPowerUpEntity) {
                fireballPowerUpEntities.add(fireballPowerUpEntity);
            }
        }
        return fireballPowerUpEntities;
    }

    /**
     * Triples the requested volume, so 0.3f becomes 0.9f and 1.5f becomes 4.5f, always at pitch
     * 1f; the sound is tied to the entity passed, while the first argument is the same for every
     * call.
     */
    private static void playOnEntity(class_1297 entity, class_3414 soundEvent, float volume) {
        entity.method_37908().method_43129(class_310.method_1551().field_1724, entity, soundEvent, class_3419.field_15247, volume * 3f, 1f);
    }

    /**
     * Identical to playOnEntity except for the class_3419 constant, so effect sounds and music
     * layers use different categories.
     */
    private static void playSfxOnEntity(class_1297 entity, class_3414 soundEvent, float volume) {
        entity.method_37908().method_43129(class_310.method_1551().field_1724, entity, soundEvent, class_3419.field_15254, volume * 3f, 1f);
    }
}
