/*
 * Trains a small neural-network controller for each discretised starting state, or bucket, of a
 * simulated boat so that the boat reaches the origin. It uses mutate-and-keep-the-best hill
 * climbing, then records the action and steps-to-target of every bucket the winning run passes
 * through. Worker tasks save successful scenarios as numbered partial JSON files and mark the
 * buckets they covered in a shared array, so later tasks skip those buckets. Once every task is
 * done, the partial files are merged into one table. Meanwhile the server tick replays the latest
 * successful plan on a preview boat, and the render hook draws that boat. The plan and its bucket
 * are handed over through methods synchronized on this instance.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.concurrent.GuardedBy;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_156;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.bodkin_boats.ai.VirtualBoat;
import uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network.NeuralNetwork;

public class TrainEvToBucket {

    /**
     * Replaced whenever onTick starts a new replay, and drawn by onRender.
     */
    public VirtualBoat virtualBoatPreview;

    /**
     * Stays null when the instance is built with runThread false.
     */
    public Thread trainingThread;

    /**
     * Latest successful action plan published by a training worker; each row holds forward, back,
     * left and right. It is read by onTick.
     */
    @GuardedBy("this")
    boolean[][] actionsToReplay = null;

    /**
     * Bucket whose starting state the published plan begins from. It is always written together
     * with actionsToReplay under the same lock, so the two stay consistent.
     */
    @GuardedBy("this")
    int bucketIndexInTraining = 0;

    /**
     * Replay cursor, used only by the tick thread, so it needs no lock.
     */
    boolean[][] actionsBeingReplayed = null;
    int bucketIndexBeingReplayed = 0;
    int actionBeingReplayedIndex = 0;

    public static Random RANDOM = new Random();

    private static final Gson GSON = new Gson();

    /**
     * When runThread is true, train() starts on a new thread before the constructor returns, while
     * virtualBoatPreview is already set.
     */
    public TrainEvToBucket(boolean runThread){

        virtualBoatPreview = new VirtualBoat();

        if(runThread) {
            trainingThread = new Thread(this::train);
            trainingThread.start();
        }
    }

    public synchronized boolean[][] getActionsToReplay() {
        return this.actionsToReplay;
    }

    public synchronized void setActionsToReplay(boolean[][] plan) {
        this.actionsToReplay = plan;
    }

    public synchronized int getBucketIndexInTraining() {
        return this.bucketIndexInTraining;
    }

    public synchronized void setBucketIndexInTraining(int bucketIndexInTraining) {
        this.bucketIndexInTraining = bucketIndexInTraining;
    }

    /**
     * Advances the preview replay by one action per call. When no plan is loaded or the current
     * one is used up, it takes the latest published plan and rebuilds the preview boat at that
     * bucket's starting state. Until a plan is published, it rebuilds the boat at bucket 0's start
     * on every tick and never moves it.
     */
    public void onTick(MinecraftServer server){

        if(actionsBeingReplayed == null || actionBeingReplayedIndex >= actionsBeingReplayed.length) {
            // The getters are already synchronized, but holding the lock across both reads keeps a
            // worker from swapping in a new plan between them, which would pair one bucket's start
            // with another bucket's actions.
            synchronized (this) {
                actionsBeingReplayed = getActionsToReplay();
                bucketIndexBeingReplayed = getBucketIndexInTraining();
            }
            actionBeingReplayedIndex = 0;

            // The boat must start from the exact state the plan was trained from, or the recorded
            // actions would steer it elsewhere.
            virtualBoatPreview = createVirtualBoatForStartingState(BucketHelper.getStateFromBucketIndex(
                    bucketIndexBeingReplayed
            ));
        }

        if(actionsBeingReplayed != null){
            virtualBoatPreview.tick(
                    actionsBeingReplayed[actionBeingReplayedIndex][0],
                    actionsBeingReplayed[actionBeingReplayedIndex][1],
                    actionsBeingReplayed[actionBeingReplayedIndex][2],
                    actionsBeingReplayed[actionBeingReplayedIndex][3]
            );
            actionBeingReplayedIndex++;
        }
    }

    /**
     * Builds a boat in world coordinates for a bucket state, and getStateOfVirtualBoat undoes it.
     * Because yaw plus the shifted angle always sums to atan2(0, -distance) = π, the boat ends up
     * at about (distance, 0). For example, distance 10 and state angle 0 give angleToWaypoint π/2,
     * yaw π/2 (90°), x = -10·cos π = 10 and y ≈ 0.
     */
    public static VirtualBoat createVirtualBoatForStartingState(State startingState){
        float distance = startingState.distanceToWaypoint();
        float angleToWaypoint = startingState.angleToWaypoint() + ((float) Math.PI / 2);

        // Boat is placed on the negative x axis, so the waypoint (origin) lies along +x from it
        double yawRadians = Math.atan2(
                0,
                -distance
        ) - angleToWaypoint;

        double x = -distance * Math.cos(yawRadians + angleToWaypoint);
        double y = -distance * Math.sin(yawRadians + angleToWaypoint);

        // Rotate local velocity vector into the world frame
        double cos = Math.cos(yawRadians);
        double sin = Math.sin(yawRadians);
        // Local velocity is rotated by yaw into world axes; getStateOfVirtualBoat rotates by -yaw,
        // so velocities round-trip.
        double velX =
                startingState.velX() * cos -
                startingState.velY() * sin;
        double velY =
                startingState.velX() * sin +
                startingState.velY() * cos;

        double yawDegrees = Math.toDegrees(yawRadians);
        // State holds yaw rate in radians, while the boat holds degrees.
        double velYawDegrees = Math.toDegrees(startingState.velYaw());

        VirtualBoat virtualBoat = new VirtualBoat();

        virtualBoat.x = (float) x;
        virtualBoat.y = (float) y;
        virtualBoat.yaw = (float) yawDegrees;
        virtualBoat.velX = (float) velX;
        virtualBoat.velY = (float) velY;
        virtualBoat.velYaw = (float) velYawDegrees;

        return virtualBoat;
    }

    /**
     * Reduces a boat to the five network inputs: distance to the origin, a signed heading angle,
     * velocity in the boat's own frame, and yaw rate in radians. For the boat built above at (10,
     * 0) with yaw 90°, the forward vector is (0, 1), the direction to the origin is (-1, 0), dot =
     * 0, cross = 1, atan2 gives π/2, and subtracting π/2 returns 0.
     */
    public static State getStateOfVirtualBoat(VirtualBoat virtualBoat) {
        // Convert yaw to radians
        double rotationRadians = Math.toRadians(virtualBoat.yaw);
        double fx = Math.cos(rotationRadians);
        double fy = Math.sin(rotationRadians);

        double length = Math.hypot(virtualBoat.x, virtualBoat.y);
        float angleToWaypoint = 0;

        // At the origin the direction is undefined, so the angle stays 0 and no division by zero
        // happens.
        if (length > 0) {

            double dx = -virtualBoat.x;
            double dy = -virtualBoat.y;

            // Normalize delta vector
            dx /= length;
            dy /= length;

            // Compute 2D cross and dot product of forward vector and direction to origin
            // This gives the signed angle in radians between forward and origin direction
            double dot = fx * dx + fy * dy;
            double cross = fx * dy - fy * dx;

            angleToWaypoint = (float) Math.atan2(cross, dot);

            // Adjust angle by -pi/2 to align with the forward direction
            angleToWaypoint -= ((float) Math.PI / 2);

            // atan2 yields [-π, π], and after the shift the angle lies in about [-3π/2, π/2], so
            // this first loop does the wrapping back into [-π, π].
            while (angleToWaypoint < -Math.PI) {
                angleToWaypoint += 2 * (float) Math.PI;
            }

            while (angleToWaypoint > Math.PI) {
                angleToWaypoint -= 2 * (float) Math.PI;
            }
        }

        // Rotate velocity vector by -yaw to get local frame
        double cos = Math.cos(-rotationRadians);
        double sin = Math.sin(-rotationRadians);
        float localVelX = (float) (virtualBoat.velX * cos - virtualBoat.velY * sin);
        float localVelY = (float) (virtualBoat.velX * sin + virtualBoat.velY * cos);

        return new State(
                (float) length,
                angleToWaypoint,
                localVelX,
                localVelY,
                (float) Math.toRadians(virtualBoat.velYaw)
        );
    }

    /**
     * Trains every bucket, skipping buckets already reached by saved scenarios.
     */
    public void train(){
        train(0, Integer.MAX_VALUE, true);
    }

    /**
     * Marks buckets covered by earlier runs, trains the remaining buckets in range in parallel,
     * waits for all tasks, and then merges every partial file into the final table. Both minIndex
     * and maxIndex are inclusive.
     */
    public void train(int minIndex, int maxIndex, boolean skipTrainedInOtherScenarios) {

        System.out.println("Starting AI training for TRAIN_EV_TO_BUCKET.");
        System.out.println("Min index: " + minIndex);
        System.out.println("Max index: " + maxIndex);
        System.out.println("Total buckets: " + BucketHelper.TOTAL_BUCKETS);
        // With the defaults, maxIndex - minIndex is Integer.MAX_VALUE, so this prints
        // TOTAL_BUCKETS.
        System.out.println("Total buckets (accounting for indexes): " + Math.min(maxIndex - minIndex, BucketHelper.TOTAL_BUCKETS));

        BucketValue[] trainedBuckets = new BucketValue[BucketHelper.TOTAL_BUCKETS];

        // True means no task should start from this bucket. Entries are set here from files and
        // later by workers during training.
        boolean[] alreadyTrainedBuckets = new boolean[BucketHelper.TOTAL_BUCKETS];

        File folder = new File(
                Paths.get("train_ev_to_bucket_data_partial").toAbsolutePath().toString()
        );
        // listFiles returns null when the folder does not exist yet, which means a first run with
        // nothing marked.
        File[] files = folder.listFiles();

        int highestFileNo = 0;

        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".json")) {
                    try {
                        // Drops the five-character ".json" suffix, so "12.json" yields 12.
                        String numberPart = name.substring(0, name.length() - 5);
                        int index = Integer.parseInt(numberPart);
                        if (index > highestFileNo) {
                            highestFileNo = index;
                        }
                        // Out-of-range numbers still raise highestFileNo but mark nothing.
                        if (index >= 0 && index < alreadyTrainedBuckets.length) {
                            alreadyTrainedBuckets[index] = true;

                            if (skipTrainedInOtherScenarios) {
                                // Partial files are written only after a successful replay, so
                                // every bucket in them marked as reaching the target can be
                                // skipped as a start.
                                Map<Integer, BucketValue> bucketValues = loadPartialTrainingData(index);

                                if (bucketValues != null) {
                                    for (Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()) {
                                        if (entry.getValue() != null && entry.getValue().reachesTarget()) {
                                            alreadyTrainedBuckets[entry.getKey()] = true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        System.err.println("Skipping non-numeric JSON file: " + name);
                    }
                }
            }
        }

        // Resumes near the last saved scenario. For example, a highest file of 350 with minIndex 0
        // gives 250, and a highest file of 350 with minIndex 300 also gives 250. The 100-bucket
        // margin re-offers recent buckets that have no file, while buckets with files stay marked.
        if (highestFileNo > minIndex) {
            minIndex = Math.max(highestFileNo - 100, 0);
            System.out.println("New min index: " + minIndex);
        }

        int alreadyTrainedCount = 0;
        for (boolean alreadyTrained : alreadyTrainedBuckets) {
            if (alreadyTrained) {
                alreadyTrainedCount++;
            }
        }
        System.out.println("Already trained: " + alreadyTrainedCount);

        int availableProcessors = Runtime.getRuntime().availableProcessors();
        System.out.println("Available processors: " + availableProcessors);

        // One worker per processor; tasks beyond that wait in the queue.
        ExecutorService executor = Executors.newFixedThreadPool(availableProcessors);

        // Java cannot create generic arrays directly, hence the raw array and unchecked cast.
        // Slots for buckets that are not submitted stay null.
        @SuppressWarnings("unchecked")
        Future<Map<Integer, BucketValue>>[] futures = (Future<Map<Integer, BucketValue>>[]) new Future[trainedBuckets.length];

        for (int i = 0; i < trainedBuckets.length; i++) {
            final int index = i;

            if (!alreadyTrainedBuckets[i] && i >= minIndex && i <= maxIndex) {
                // Every task shares alreadyTrainedBuckets, and trainEvForScenario checks it again
                // before working, so a bucket covered by an earlier task's replay is skipped when
                // its own task runs.
                futures[i] = executor.submit(() -> trainEvForScenario(index, alreadyTrainedBuckets));
            }
        }

        // Every submitted task is waited on, even if another worker has since marked its bucket
        // as trained.
        for (int i = 0; i < trainedBuckets.length; i++) {
            try {
                if (futures[i] != null) {
                    // Results are discarded, because the merge below rereads the files from disk.
                    // The first failed or interrupted task aborts train with a RuntimeException.
                    futures[i].get(); // blocks until this task is done
                }
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

        executor.shutdown();

        System.out.println("Training of each scenario complete! Now combining data into bucket table...");

        // Merges the partial files, including those from earlier runs. An entry replaces the
        // stored one when none exists yet, when it has fewer steps to the target, or when it
        // reaches the target and the stored one does not. A lower step count therefore wins even
        // over an entry that reaches the target.
        for(int bucketIndex = 0; bucketIndex < trainedBuckets.length; bucketIndex++) {
            Map<Integer, BucketValue> bucketValues = loadPartialTrainingData(bucketIndex);

            if (bucketValues != null) {
                for (Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()) {
                    if (trainedBuckets[entry.getKey()] == null ||
                            trainedBuckets[entry.getKey()].stepsToTarget() > entry.getValue().stepsToTarget() ||
                            (
                                    !trainedBuckets[entry.getKey()].reachesTarget() &&
                                            entry.getValue().reachesTarget()
                            )
                    ) {
                        trainedBuckets[entry.getKey()] = entry.getValue();
                    }
                }
            }
        }

        // Buckets that no saved scenario visited remain null in the saved array.
        savaTrainingData(trainedBuckets);
        System.out.println("Completed training!");
    }

    /**
     * Serializes on the calling thread, then hands the file write to the executor returned by
     * class_156.method_27958(). The method can return before the file exists, and write errors are
     * only printed. The file name comes from class_156.method_44893().
     */
    public void savaTrainingData(BucketValue[] trainedBuckets){
        String trainedData = GSON.toJson(trainedBuckets);

        File folder = new File(
                Paths.get("train_ev_to_bucket_data").toAbsolutePath().toString()
        );
        // The result of mkdir is ignored; when the folder already exists, the write still
        // proceeds.
        folder.mkdir();
        File file = new File(folder, class_156.method_44893() + ".json");

        // perform asynchronously
        class_156.method_27958().execute(() -> {
            try (PrintWriter out = new PrintWriter(file)) {
                out.println(trainedData);
                System.out.println("Saved training data");
            } catch (IOException ex) {
                System.out.println("Failed to save training data: " + ex.getMessage());
            }
        });
    }

    /**
     * Writes one scenario's map to "<bucketIndex>.json", replacing any earlier file for that
     * bucket. Errors are printed, not thrown.
     */
    public void savePartialTrainingData(int bucketIndex, Map<Integer, BucketValue> trainedBuckets){
        String trainedData = GSON.toJson(trainedBuckets);
        File folder = new File(
                Paths.get("train_ev_to_bucket_data_partial").toAbsolutePath().toString()
        );
        folder.mkdir();
        File file = new File(folder, bucketIndex + ".json");
        // written on the calling thread so the file is complete when this returns
        try (PrintWriter out = new PrintWriter(file)) {
            out.println(trainedData);
        } catch (IOException ex) {
            System.out.println("Failed to save partial training data: " + ex.getMessage());
        }
    }

    /**
     * Returns null when the file is missing or cannot be read, and callers treat that as no data.
     */
    public static Map<Integer, BucketValue> loadPartialTrainingData(int index){
        File folder = new File(
                Paths.get("train_ev_to_bucket_data_partial").toAbsolutePath().toString()
        );
        File file = new File(folder, index + ".json");

        if(!file.exists()){
            return null;
        }

        try (FileReader reader = new FileReader(file)) {
            // A TypeToken keeps the generic Map<Integer, BucketValue> type, so Gson turns the JSON
            // object's string keys back into Integer keys.
            Type type = new TypeToken<Map<Integer, BucketValue>>() {}.getType();
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            System.err.println("Error reading file: " + file.getAbsolutePath());
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Trains one scenario. It filters out hopeless starts, evolves a network until its best score
     * meets a slowly falling threshold, then replays that network once to record an action per
     * visited bucket. Buckets are marked and the data saved only when the replay reaches the
     * origin.
     */
    public Map<Integer, BucketValue> trainEvForScenario(int bucketToTrainFrom, boolean[] alreadyTrainedBuckets){

        if(alreadyTrainedBuckets[bucketToTrainFrom]){
            System.out.println("Skipping " + bucketToTrainFrom + " as already trained in another scenario");
            return null;
        }

        State stateToStartFrom = BucketHelper.getStateFromBucketIndex(bucketToTrainFrom);

        VirtualBoat virtualBoatInTraining = createVirtualBoatForStartingState(stateToStartFrom);

        // velYaw here is in degrees, after conversion from the bucket's radians.
        if(Math.abs(virtualBoatInTraining.velYaw) > 35){
            // No need to train these scenarios as:
            // a) They would last less than a few seconds
            // b) Wouldn't be reinforced
            System.out.println("Skipping " + bucketToTrainFrom + " as spinning too fast");
            // todo: have parallel reinforced training over time in real world?
            return null;
        }

        // Each check drops starts where position and velocity share a sign on one axis with a
        // speed above 4, which carries the boat further from the origin.
        if(virtualBoatInTraining.x > 0 && virtualBoatInTraining.velX > 4){
            // right side (+ve x)
            // going more right (+ve vel x)
            // will just veer off
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (x+)");
            return null;
        }
        if(virtualBoatInTraining.x < 0 && virtualBoatInTraining.velX < -4){
            // left side (-ve x)
            // going more left (-ve vel x)
            // will just veer off
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (x-)");
            return null;
        }
        if(virtualBoatInTraining.y > 0 && virtualBoatInTraining.velY > 4){
            // behind side (+ve y)
            // going more behind (+ve vel y)
            // will just veer off
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (y+)");
            return null;
        }
        if(virtualBoatInTraining.y < 0 && virtualBoatInTraining.velY < -4){
            // front side (-ve y)
            // going more front (-ve vel y)
            // will just veer off
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (y-)");
            return null;
        }

        // Starting at -1 means the first mutated network always replaces the random initial one,
        // because every finished episode scores zero or more.
        double bestScore = -1;
        // Five inputs match the State fields; the four outputs become forward, back, left and
        // right.
        NeuralNetwork bestNeuralNetwork = new NeuralNetwork(5, new int[] { 8, 8 }, 4);
        // A success scores 2000 minus its steps, so the threshold means "reach the origin within N
        // steps" and loosens each iteration. Falling from 2000 to 1930 takes about 777,778
        // iterations at 0.00009. Below that it falls 0.00109 per iteration, and below 1000 about
        // 0.101 per iteration, so failure-only scores of at most 500 are eventually accepted.
        double scoreToMoveOn = 2000;

        int bestStepCount = Integer.MAX_VALUE;

        while(bestScore < scoreToMoveOn){
            scoreToMoveOn -= 0.00009;
            if(scoreToMoveOn <= 1930){
                scoreToMoveOn -= 0.001f;
            }
            if(scoreToMoveOn <= 1000){
                scoreToMoveOn -= 0.1f;
            }

            VirtualBoat episodeBoat = createVirtualBoatForStartingState(stateToStartFrom);

            // Built from the best network and then mutated; it only becomes the best if it
            // outscores it.
            NeuralNetwork neuralNetwork = new NeuralNetwork(bestNeuralNetwork);
            neuralNetwork.mutate();

            // todo: add some randomness like "epsilon" or "temperature" in simulated annealing?
            // todo: run multiple instances (parallelised) for this bucket with mutation and pick best

            int stepsThisEpisode = 0;

            double closestDistance = Float.MAX_VALUE;

            double score;

            while(true) {
                State state = getStateOfVirtualBoat(episodeBoat);

                double[] prediction = neuralNetwork.calc(new double[]{
                        state.distanceToWaypoint(),
                        state.angleToWaypoint(),
                        state.velX(),
                        state.velY(),
                        state.velYaw()
                });

                boolean forward = prediction[0] > 0.5;
                boolean back = prediction[1] > 0.5;
                boolean left = prediction[2] > 0.5;
                boolean right = prediction[3] > 0.5;

                float posXBefore = episodeBoat.x;
                float posYBefore = episodeBoat.y;
                episodeBoat.tick(forward, back, left, right);
                stepsThisEpisode++;

                double distance = Math.hypot(episodeBoat.x, episodeBoat.y);
                if(distance < closestDistance){
                    closestDistance = distance;
                }

                // todo: bonus for more velX and stop if velXY exceeds -4 to 4 as off course

                // todo: penalise more distance and move as much negative velocity towards 0 as possible at least for
                // x for now (as x tends to have the most wrong-directional vel)

                // todo: penalise more turn so it turns out (in a good direction) quicker and less often

                boolean wouldSucceedNow = distance <= 0.25f;
                boolean crossedGoalSinceLastPosition = false;

                if(distance < 14) {
                    // distanceToTarget measures from the origin to the segment between the two
                    // positions. This catches a fast boat that passes the origin between ticks;
                    // the check only runs within 14 units.
                    if (distanceToTarget(posXBefore, posYBefore, episodeBoat.x, episodeBoat.y) < 0.25f) {
                        crossedGoalSinceLastPosition = true;
                        // edge case where the goal is passed between two ticks without either position being close
                    }
                }

                if(wouldSucceedNow || crossedGoalSinceLastPosition){
                    // For example, success on step 120 scores 1880. A success within 1000 steps
                    // always scores at least 1000, which is the cut-off later used as
                    // reachesTarget.
                    score = 1000 + (1000 - stepsThisEpisode);

                    // Later episodes are cut off once they exceed this count, so after one success
                    // only faster runs can succeed.
                    if(stepsThisEpisode < bestStepCount){
                        bestStepCount = stepsThisEpisode;
                    }

                    break;
                }

                if(
                        distance > 500 ||
                        stepsThisEpisode > 1000 ||
                        stepsThisEpisode > bestStepCount
                ){
                    // Failure score: for example, closest approach 20 and velYaw 2 give 500 - 20 -
                    // 10 = 470. A spin rate above 0.3 costs five points per unit, so velYaw 120
                    // gives 500 - 20 - 600 = -120.
                    score = 500.0f - Math.clamp(closestDistance, 0.0f, 500.0f) - (Math.abs(episodeBoat.velYaw) > 0.3f ? Math.abs(episodeBoat.velYaw) * 5.0f : 0.0f);

                    // a negative score keeps the episode running
                    if(score >= 0) {
                        break;
                    }
                }
            }

            if (score > bestScore) {
                bestScore = score;
                bestNeuralNetwork = neuralNetwork;
            }
        }

        // Replays the chosen network deterministically from the same start to record the path that
        // will be stored.
        Map<Integer, BucketValue> bucketValues = new HashMap<>();

        VirtualBoat trainedVirtualBoat = createVirtualBoatForStartingState(stateToStartFrom);
        int stepsFromStart = 0;

        List<boolean[]> actionsThisEpisode = new ArrayList<>();

        boolean successInReplay = false;
        float distance;

        while(true) {
            State state = getStateOfVirtualBoat(trainedVirtualBoat);

            double[] prediction = bestNeuralNetwork.calc(new double[]{
                    state.distanceToWaypoint(),
                    state.angleToWaypoint(),
                    state.velX(),
                    state.velY(),
                    state.velYaw()
            });

            boolean forward = prediction[0] > 0.5;
            boolean back = prediction[1] > 0.5;
            boolean left = prediction[2] > 0.5;
            boolean right = prediction[3] > 0.5;

            boolean[] action = new boolean[] { forward, back, left, right };
            actionsThisEpisode.add(action);

            // The key is the bucket of the state before acting. A bucket visited twice keeps its
            // last visit. The stored steps are those taken so far, and the flag reflects the
            // training score rather than this replay.
            bucketValues.put(
                    BucketHelper.getBucketIndexForState(state),
                    new BucketValue(stepsFromStart, action, bestScore >= 1000)
            );

            float posXBefore = trainedVirtualBoat.x;
            float posYBefore = trainedVirtualBoat.y;
            trainedVirtualBoat.tick(forward, back, left, right);
            distance = (float) Math.hypot(trainedVirtualBoat.x, trainedVirtualBoat.y);
            stepsFromStart++;

            if(distance <= 0.35f){
                successInReplay = true;
                break;
            }
            if(distance < 14) {
                // edge case where the goal is passed between two ticks without either position being close
                if (distanceToTarget(posXBefore, posYBefore, trainedVirtualBoat.x, trainedVirtualBoat.y) < 0.35f) {
                    successInReplay = true;
                    break;
                }
            }
            if(
                    distance > 500 ||
                    stepsFromStart > 1000
            ){
                break;
            }
        }

        // Publishes the plan and its bucket in one synchronized block so onTick never reads a
        // mismatched pair.
        if(successInReplay){
            synchronized (this) {
                setActionsToReplay(actionsThisEpisode.toArray(new boolean[0][]));
                setBucketIndexInTraining(bucketToTrainFrom);
            }
        }

        Map<Integer, BucketValue> finalBucketValues = new HashMap<>();
        for(Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()){
            // Converts steps taken into steps remaining. For example, a 40-step replay with a
            // bucket recorded at step 10 stores 30, and the first state stores 40.
            finalBucketValues.put(
                    entry.getKey(),
                    new BucketValue(
                            stepsFromStart - entry.getValue().stepsToTarget(),
                            entry.getValue().action(),
                            entry.getValue().reachesTarget()
                    )
            );

            if(successInReplay) {
                // Only a successful replay marks buckets, so other tasks skip starting from states
                // this path already handles.
                alreadyTrainedBuckets[entry.getKey()] = true;
            }
        }

        System.out.println("Completed training for scenario " + bucketToTrainFrom + (bestScore >= 1000 ? " successfully" : " unsuccessfully") + " (with score: " + bestScore + ")");

        // Failed scenarios return their map but write no file, and train never uses returned maps.
        if(successInReplay){
            savePartialTrainingData(bucketToTrainFrom, finalBucketValues);
        }

        return finalBucketValues;
    }

    /**
     * Distance from the origin to segment A-B. The projection parameter t is clamped to [0, 1],
     * and a zero-length segment uses A. For example, A = (-1, 1) and B = (1, 1) give t = 2/4 =
     * 0.5, closest point (0, 1) and distance 1.
     */
    public static float distanceToTarget(float aX, float aY, float bX, float bY){

        float abX = bX - aX;
        float abY = bY - aY;
        float apX = -aX;
        float apY = -aY;

        float abLengthSquared = abX * abX + abY * abY;
        float dotProduct = apX * abX + apY * abY;
        float t = abLengthSquared == 0 ? 0 : dotProduct / abLengthSquared;

        t = Math.max(0, Math.min(1, t));

        float closestX = aX + t * abX;
        float closestY = aY + t * abY;

        return (float) Math.sqrt(closestX * closestX + closestY * closestY);
    }

    /**
     * Draws whichever preview boat onTick last built.
     */
    public void onRender(WorldRenderContext worldRenderContext) {
        if(virtualBoatPreview != null){
            virtualBoatPreview.render(worldRenderContext);
        }
    }
}
