/*
 * Tests the EV-to-bucket AI in two ways. The first starts a separate JVM on host.Main in a
 * temporary run folder that holds a training-instructions file and two partial tables, feeds it a
 * console script that waits then quits, and checks its output and the single merged table it
 * saves. The second checks that with no table loaded, skeleton-ridden boats fall back to a plain
 * rule, read through the BoatEntityAccess mixin as four pressed keys.
 */
package uk.co.pelnonia.bodkin_boats.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import net.minecraft.class_1690;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.BucketHelper;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.UseEvToBucket;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

/** Offline EV-to-bucket training started from the run folder, and skeleton boats driven by the trained table. */
class EvToBucketTest extends GameTestBase {
    @Test
    void trainingInstructionsInTheRunFolderTrainTheRangeAndMergeThePartialTablesAtStart() throws Exception {
        Path dir = Files.createTempDirectory("bodkin-train");
        // Asks for training over indexes 3 to 5, given as intVal1 and intVal2; the output must
        // echo these as Min index 3 and Max index 5.
        Files.writeString(dir.resolve("ai_training_instructions.json"), "{\"mode\":\"TRAIN_EV_TO_BUCKET\",\"intVal1\":3,\"intVal2\":5}");
        Path partial = Files.createDirectories(dir.resolve("train_ev_to_bucket_data_partial"));
        // Two partial files: 4.json holds entries 4 and 7, and 7.json holds a different entry 7.
        // The merged table must keep entry 4 at 9 steps and entry 7 at 2 steps, taken from 7.json.
        Files.writeString(partial.resolve("4.json"), "{\"4\":{\"stepsToTarget\":9,\"action\":[true,false,true,false],\"reachesTarget\":true},"
                + "\"7\":{\"stepsToTarget\":5,\"action\":[true,false,false,true],\"reachesTarget\":false}}");
        Files.writeString(partial.resolve("7.json"), "{\"7\":{\"stepsToTarget\":2,\"action\":[false,true,false,false],\"reachesTarget\":true}}");

        // The program started in its run folder, as run.sh does, with the console ending at once.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dbodkin.runDir=" + dir, "host.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.from(console(dir))).start();
        // The output is read to its end before waitFor, so the child never stalls on a full pipe;
        // readAllBytes returns once the child closes its output.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor gives false after 120 seconds, which fails the test before the exit value is
        // read.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        // "Already trained: 2" matches the two partial files in the folder.
        assertTrue(out.contains("Min index: 3") && out.contains("Max index: 5") && out.contains("Already trained: 2")
                && out.contains("Completed training!") && out.contains("Saved training data"), out);
        // Resumes 100 below the highest partial file (7), so buckets 0 to 5 but 4 are trained and saved.
        assertTrue(out.contains("New min index: 0") && Files.exists(partial.resolve("3.json")) && !out.contains("scenario 4 "), out);

        // Exactly one table file must be saved; listFiles gives null if the folder was never made,
        // and reading its length then throws.
        File[] saved = dir.resolve("train_ev_to_bucket_data").toFile().listFiles();
        assertEquals(1, saved.length);
        JsonArray table = JsonParser.parseString(Files.readString(saved[0].toPath())).getAsJsonArray();
        // The merged table has one slot per bucket, and slot 5, trained in this run, must hold an
        // object.
        assertEquals(BucketHelper.TOTAL_BUCKETS, table.size());
        assertEquals(9, table.get(4).getAsJsonObject().get("stepsToTarget").getAsInt());
        assertEquals(2, table.get(7).getAsJsonObject().get("stepsToTarget").getAsInt());
        assertTrue(table.get(5).isJsonObject());
    }

    private static File console(Path dir) throws Exception {
        // The console input waits 5 then quits, so the child ends by itself once its work at start
        // is done.
        return Files.writeString(dir.resolve("console.txt"), "wait 5\nquit\n").toFile();
    }

    @Test
    void withoutItsTableASkeletonBoatDrivesStraightAtTheNearestPlayer() {
        // This game's run folder holds no trained table, so BUCKETS stays null and the fallback
        // drives the boats.
        assertNull(UseEvToBucket.BUCKETS, "no train_ev_to_bucket_data/2025-08-13_21.10.51.json here");
        List<class_1690> boats = List.of(summon(class_1690.class, "boat 10 64 10 {Passengers:[{id:\"skeleton\"}]}"),
                summon(class_1690.class, "boat 1000 64 1000 {Passengers:[{id:\"skeleton\"}]}"));
        game.tick(1);
        // Keys are in the order pressing builds them: forward, back, left, right. The boat at 10,
        // 64, 10 presses forward only, and the one at 1000, 64, 1000 presses nothing.
        assertArrayEquals(new boolean[] {true, false, false, false}, pressing(boats.get(0)));
        assertArrayEquals(new boolean[] {false, false, false, false}, pressing(boats.get(1)));
    }

    private static boolean[] pressing(class_1690 boat) {
        BoatEntityAccess access = (BoatEntityAccess) boat;
        return new boolean[] {access.getPressingForward(), access.getPressingBack(), access.getPressingLeft(), access.getPressingRight()};
    }
}
