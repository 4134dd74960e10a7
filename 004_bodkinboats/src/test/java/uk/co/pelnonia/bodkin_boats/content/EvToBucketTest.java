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

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1613;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_4048;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.BucketHelper;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.UseEvToBucket;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

/** Offline EV-to-bucket training started from the run folder, and skeleton boats driven by the trained table. */
class EvToBucketTest extends GameTestBase {
    /** The game's skeleton (the stand-in has only its abstract base). */
    static final class Skeleton extends class_1613 {
        Skeleton(class_1299<Skeleton> type, class_1937 world) {
            super(type, world);
        }
    }

    static final class_1299<Skeleton> SKELETON = new class_1299<>(Skeleton::new, class_1311.field_17715, class_4048.method_18385(0.6f, 1.99f), "skeleton");

    @Test
    void trainingInstructionsInTheRunFolderTrainTheRangeAndMergeThePartialTablesAtStart() throws Exception {
        Path dir = Files.createTempDirectory("bodkin-train");
        Files.writeString(dir.resolve("ai_training_instructions.json"), "{\"mode\":\"TRAIN_EV_TO_BUCKET\",\"intVal1\":3,\"intVal2\":5}");
        Path partial = Files.createDirectories(dir.resolve("train_ev_to_bucket_data_partial"));
        Files.writeString(partial.resolve("4.json"), "{\"4\":{\"stepsToTarget\":9,\"action\":[true,false,true,false],\"reachesTarget\":true},"
                + "\"7\":{\"stepsToTarget\":5,\"action\":[true,false,false,true],\"reachesTarget\":false}}");
        Files.writeString(partial.resolve("7.json"), "{\"7\":{\"stepsToTarget\":2,\"action\":[false,true,false,false],\"reachesTarget\":true}}");

        // The program started in its run folder, as run.sh does, with the console ending at once.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dbodkin.runDir=" + dir, "host.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.from(console(dir))).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        assertTrue(out.contains("Min index: 3") && out.contains("Max index: 5") && out.contains("Already trained: 2")
                && out.contains("Completed training!") && out.contains("Saved training data"), out);
        // Resumes 100 below the highest partial file (7), so buckets 0 to 5 but 4 are trained and saved.
        assertTrue(out.contains("New min index: 0") && Files.exists(partial.resolve("3.json")) && !out.contains("scenario 4 "), out);

        File[] saved = dir.resolve("train_ev_to_bucket_data").toFile().listFiles();
        assertEquals(1, saved.length);
        JsonArray table = JsonParser.parseString(Files.readString(saved[0].toPath())).getAsJsonArray();
        assertEquals(BucketHelper.TOTAL_BUCKETS, table.size());
        assertEquals(9, table.get(4).getAsJsonObject().get("stepsToTarget").getAsInt());
        assertEquals(2, table.get(7).getAsJsonObject().get("stepsToTarget").getAsInt());
        assertTrue(table.get(5).isJsonNull());
    }

    private static File console(Path dir) throws Exception {
        return Files.writeString(dir.resolve("console.txt"), "wait 5\nquit\n").toFile();
    }

    @Test
    void withoutItsTableASkeletonBoatDrivesStraightAtTheNearestPlayer() {
        assertNull(UseEvToBucket.BUCKETS, "no train_ev_to_bucket_data/2025-08-13_21.10.51.json here");
        var world = game.server().method_30002();
        List<Skeleton> riders = List.of(SKELETON.method_5883(world), SKELETON.method_5883(world));
        List<class_1690> boats = List.of(new class_1690(world, 10.5, 64, 10.5), new class_1690(world, 1000.5, 64, 1000.5));
        for (int i = 0; i < 2; i++) {
            world.method_8649(boats.get(i));
            riders.get(i).method_5814(boats.get(i).method_23317(), 64, boats.get(i).method_23321());
            world.method_8649(riders.get(i));
            riders.get(i).method_5873(boats.get(i), true);
        }
        game.tick(2);
        assertArrayEquals(new boolean[] {true, false, false, false}, pressing(boats.get(0)));
        assertArrayEquals(new boolean[] {false, false, false, false}, pressing(boats.get(1)));
    }

    private static boolean[] pressing(class_1690 boat) {
        BoatEntityAccess access = (BoatEntityAccess) boat;
        return new boolean[] {access.getPressingForward(), access.getPressingBack(), access.getPressingLeft(), access.getPressingRight()};
    }
}
