/*
 * Plays the Slither mode. Before each test the shared track is built, the track is named Slither
 * and a one-lap race is run to Go, reaching state 10 with a score of 100. The tests read the
 * player's entry in the score objective on the server scoreboard. They check that orbs add to the
 * score and honking drains it, that the arena fills with orbs and mobs, that orbs fall to the
 * ground and can be driven over, and that the gain from an orb shrinks as the score grows.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1481;
import net.minecraft.class_266;
import net.minecraft.class_9014;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;

class SlitherTest extends ModesBase {
    @BeforeEach
    void slither() {
        buildTrack();
        run("/set_track_name Slither");
        run("/start_race 1", TO_GO);
    }

    /**
     * Looks up the objective and the player's entry on every call, so each assertion reads the
     * current value.
     */
    private static class_9014 score() {
        class_266 score = game.server().method_3845().method_1170("score");
        return game.server().method_3845().method_1180(game.player(), score);
    }

    @Test
    void xpAddsScoreHonkingDrainsItAndTheArenaFillsToAHundredEntities() {
        assertEquals(10, BodkinBoats.RACE_STATE);
        assertEquals(100, score().method_55409());
        run("/summon experience_orb ~ ~ ~ {Value:40}", 2);
        // An orb of value 40 raises the score from 100 to 140, and the HUD must show the same
        // number.
        assertEquals(140, score().method_55409());
        assertEquals(0, game.player().field_7495);
        assertTrue(game.client().getLastHudText().contains("Score: 140"), game.client().getLastHudText().toString());

        // 120 ticks of holding the horn take the score from 140 back down to 100.
        run("hold use_horn", 120);
        run("release use_horn");
        assertEquals(100, score().method_55409());

        List<class_1297> all = entities().toList();
        // Exactly 100 entities in the world. More than 90 must be orbs or class_1481 mobs, each
        // within 100 of the origin on x and z and at most y 100.
        assertEquals(100, all.size());
        List<class_1297> spawned = all.stream().filter(e -> e instanceof class_1303 || e instanceof class_1481).toList();
        assertTrue(spawned.size() > 90, all.toString());
        assertTrue(spawned.stream().allMatch(e -> Math.abs(e.method_23317()) <= 100 && Math.abs(e.method_23321()) <= 100 && e.method_23318() <= 100
                && (e instanceof class_1303 orb ? orb.getExperienceAmount() == 1
                        : ((class_1481) e).isPersistent() && ((class_1481) e).method_6059(class_1294.field_5906))));
    }

    @Test
    void arenaOrbsFallFromAHundredToTheGroundWhereDrivingOverOneScoresIt() {
        assertTrue(tickUntil(400, () -> entities().anyMatch(e -> e instanceof class_1303 orb && orb.method_24828())));
        class_1303 landed = entities().filter(e -> e instanceof class_1303 orb && orb.method_24828()).map(e -> (class_1303) e).findFirst().orElseThrow();
        assertEquals(64, landed.method_23318());
        int before = score().method_55409();
        // The boat is placed 4 blocks behind the landed orb on z, facing yaw 0 (+z), so 30 ticks
        // of forward drive it over the orb.
        game.client().field_1724.method_5854().method_5808(landed.method_23317(), 64, landed.method_23321() - 4, 0, 0);
        run("hold forward", 30);
        run("release forward");
        assertTrue(landed.method_31481());
        assertTrue(score().method_55409() > before);
    }

    @Test
    void xpCountsLessAboveFiveSevenAndAHalfAndTenThousand() {
        // Pairs of starting score and expected gain for an orb of value 10. At 5000 the full 10
        // counts, above 5000 it is 8, above 7500 it is 5, and above 10000 it is 3. For example,
        // starting at 7501 the score must end at 7506.
        int[][] cases = {{5000, 10}, {5001, 8}, {7501, 5}, {10001, 3}};
        for (int[] c : cases) {
            score().method_55410(c[0]);
            run("/summon experience_orb ~ ~ ~ {Value:10}", 3);
            assertEquals(c[0] + c[1], score().method_55409(), "from " + c[0]);
        }
    }
}
