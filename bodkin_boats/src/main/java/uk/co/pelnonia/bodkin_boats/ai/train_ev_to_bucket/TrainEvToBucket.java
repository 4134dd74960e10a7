/*
 * Trains a lookup table that maps each bucket index from BucketHelper to the action that steers a
 * simulated boat to a waypoint at the origin, by mutating small neural networks and keeping the
 * better ones, and replays the latest successful run as a preview. train reads per-scenario
 * partial JSON files to skip buckets already covered, then trains the rest in parallel through
 * trainEvForScenario. When every task is done it merges all partial files into one table and saves
 * it. Worker threads publish the newest successful action sequence and its start bucket under this
 * object's lock; onTick picks that pair up and steps virtualBoatPreview one action per call, and
 * onRender draws it.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.file.Path;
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
     * Set only when the constructor is asked to run training; stays null otherwise.
     */
    public Thread trainingThread;

    /**
     * Replaced by onTick at the start of each replay loop and read by onRender, so it always holds
     * the boat currently being shown.
     */
    public VirtualBoat virtualBoatPreview;

    /**
     * Latest successful action sequence, one {forward, back, left, right} row per tick, published
     * by training workers and read by onTick; null until some scenario succeeds.
     */
    @GuardedBy("this")
    boolean[][] actionsToReplay = null;

    /**
     * Start bucket of actionsToReplay, set together with it so the preview starts from the state
     * the actions were trained for.
     */
    @GuardedBy("this")
    int bucketIndexInTraining = 0;

    /**
     * Tick-side copies: the sequence being shown, its start bucket and the next row to play. Only
     * onTick touches them, so they are not locked.
     */
    boolean[][] actionsBeingReplayed = null;
    int bucketIndexBeingReplayed = 0;
    int actionBeingReplayedIndex = 0;

    public static Random RANDOM = new Random();

    private static final Gson GSON = new Gson();

    /**
     * With runThread true, training over every bucket starts at once on a new thread; the preview
     * boat exists either way so onRender has something to draw.
     */
    public TrainEvToBucket(boolean runThread){
        virtualBoatPreview = new VirtualBoat();

        if(runThread) {
            this.trainingThread = new Thread(this::train);
            this.trainingThread.start();
        }
    }

    public synchronized boolean[][] getActionsToReplay() {
        return actionsToReplay;
    }

    public synchronized void setActionsToReplay(boolean[][] actionsToReplay) {
        this.actionsToReplay = actionsToReplay;
    }

    public synchronized int getBucketIndexInTraining() {
        return bucketIndexInTraining;
    }

    public synchronized void setBucketIndexInTraining(int bucketIndexInTraining) {
        this.bucketIndexInTraining = bucketIndexInTraining;
    }

    /**
     * Steps the preview one action per call. When no sequence is held or the current one is used
     * up, it takes the published pair under one lock and rebuilds the boat from that bucket's
     * start state. Until a worker publishes, the boat is rebuilt on every call from bucket 0's
     * state and never moved.
     */
    public void onTick(MinecraftServer server) {

        if(
            actionsBeingReplayed == null ||
            actionBeingReplayedIndex >= actionsBeingReplayed.length
        ){
            synchronized (this) {
                actionsBeingReplayed = getActionsToReplay();
                bucketIndexBeingReplayed = getBucketIndexInTraining();
            }
            actionBeingReplayedIndex = 0;

            // Resetting here makes each replay loop start from the state the actions were recorded
            // from; without it the actions would run on from wherever the last loop ended.
            virtualBoatPreview = createVirtualBoatForStartingState(BucketHelper.getStateFromBucketIndex(bucketIndexBeingReplayed));
        }

        if(actionsBeingReplayed != null){
            virtualBoatPreview.tick(
                    actionsBeingReplayed[actionBeingReplayedIndex][0],
                    actionsBeingReplayed[actionBeingReplayedIndex][1],
                    actionsBeingReplayed[actionBeingReplayedIndex][2],
                    actionsBeingReplayed[actionBeingReplayedIndex][3]
            );

            actionBeingReplayedIndex ++;
        }
    }

    /**
     * Inverse of getStateOfVirtualBoat: builds a boat whose State, read back with the waypoint at
     * the origin, matches startingState. For a positive distance atan2(0, -distance) is π, so yaw
     * = π - (angle + π/2) and x = -distance·cos(π) = distance with y near 0: the boat always
     * starts on the positive x axis and only its heading varies. Example: distance 10, angle 0
     * gives yaw π/2 (90°) at (10, 0).
     */
    public static VirtualBoat createVirtualBoatForStartingState(State startingState){
        // distance, relYaw, velX, velY, velYaw
        float distance = startingState.distanceToWaypoint();
        float angleToWaypoint = startingState.angleToWaypoint();
        // offset by 90 degrees
        angleToWaypoint += (float) (Math.PI / 2);

        // The π/2 added above cancels the π/2 that getStateOfVirtualBoat subtracts, so reading the
        // boat back gives the same angle.
        double yawRadians = Math.atan2(0, -distance) - angleToWaypoint;

        // compute boat position relative to the waypoint at the origin
        double x = -distance * Math.cos(yawRadians + angleToWaypoint);
        double y = -distance * Math.sin(yawRadians + angleToWaypoint);

        // rotate local velocity by the boat's yaw
            double cosTheta = Math.cos(yawRadians);
            double sinTheta = Math.sin(yawRadians);

            // Local velocity is turned into world axes by +yaw; getStateOfVirtualBoat turns it
            // back by -yaw, so the two undo each other.
            double velX = startingState.velX() * cosTheta - startingState.velY() * sinTheta;
            double velY = startingState.velX() * sinTheta + startingState.velY() * cosTheta;


            // convert to degrees
            double yawDegrees = Math.toDegrees(yawRadians);
            // State keeps velYaw in radians while VirtualBoat keeps degrees; getStateOfVirtualBoat
            // does the reverse conversion.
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
     * Reads a boat back into the State used both as network input and as bucket key, with the
     * waypoint at the origin. The angle is the signed angle from the heading vector to the origin,
     * minus π/2, wrapped into [-π, π]. Velocities are turned into the boat's own frame. Example: a
     * boat at (10, 0) with yaw 90° has heading (0, 1) and direction (-1, 0), so dot 0, cross 1,
     * atan2 gives π/2, and the angle is 0.
     */
    public static State getStateOfVirtualBoat(VirtualBoat virtualBoat){
        // Direction vector of boat yaw (assuming Minecraft/atan2 yaw)
        double rotationRadians = Math.toRadians(virtualBoat.yaw);
        double fx = Math.cos(rotationRadians);
        double fy = Math.sin(rotationRadians);

        double length = Math.hypot(virtualBoat.x, virtualBoat.y);

        // At zero distance there is no direction to the waypoint, so the angle stays 0 and the
        // divisions by length are skipped.
        float angleToWaypoint = 0f;
        if (length > 0) {
            // Waypoint - boat position
            double dx = -virtualBoat.x;
            double dy = -virtualBoat.y;

            // Normalize
            dx /= length;
            dy /= length;

            // Dot product
            double dot = fx * dx + fy * dy;
            // Cross product (z)
            double cross = fx * dy - fy * dx;

            // atan2 of cross and dot is the signed angle in (-π, π]; subtracting π/2 can push it
            // below -π, which the loops below wrap back.
            angleToWaypoint = (float) Math.atan2(cross, dot);
            angleToWaypoint -= (float) (Math.PI / 2f);

            while (angleToWaypoint < -Math.PI) angleToWaypoint += (float) (Math.PI * 2f);
            while (angleToWaypoint > Math.PI)  angleToWaypoint -= (float) (Math.PI * 2f);
        }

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
     * Trains every bucket with no upper limit and skips buckets already reached in other
     * scenarios' partial files.
     */
    public void train(){
        train(0, Integer.MAX_VALUE, true);
    }

    /**
     * Marks buckets already covered by partial files and trains each remaining bucket in
     * [minIndex, maxIndex] on a pool sized to the processor count. After all tasks finish it
     * merges every partial file into one table written by savaTrainingData. Buckets that appear in
     * no partial file stay null in the saved array.
     */
    public void train(int minIndex, int maxIndex, boolean skipTrainedInOtherScenarios){
        System.out.println("Starting AI training for TRAIN_EV_TO_BUCKET.");
        System.out.println("Min index: " + minIndex);
        System.out.println("Max index: " + maxIndex);
        System.out.println("Total buckets: " + BucketHelper.TOTAL_BUCKETS);
        System.out.println("Total buckets (accounting for indexes): " + Math.min(maxIndex - minIndex, BucketHelper.TOTAL_BUCKETS));

        // Indexed by bucket; filled only in the merge step after every task has finished.
        BucketValue[] trainedBuckets = new BucketValue[BucketHelper.TOTAL_BUCKETS];
        // Shared with every task: a true entry makes trainEvForScenario skip that bucket, and
        // successful tasks set the entries of each bucket their run passed through.
        boolean[] alreadyTrainedBuckets = new boolean[BucketHelper.TOTAL_BUCKETS];

        Path relative = Paths.get("train_ev_to_bucket_data_partial");
        String absolutePath = relative.toAbsolutePath().toString();

        File folder = new File(absolutePath);

        // Largest numeric file name seen, used below to pick where training resumes.
        int highestFileNo = 0;

        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".json")) {
                    try {
                        // Strips the five-character ".json" suffix, so "42.json" gives 42; a
                        // non-numeric name is reported and skipped.
                        String numberPart = name.substring(0, name.length() - 5);
                        int index = Integer.parseInt(numberPart);

                        if(index > highestFileNo){
                            highestFileNo = index;
                        }

                        // The file's own start bucket counts as trained. With
                        // skipTrainedInOtherScenarios, every bucket inside the file whose value
                        // reaches the target is marked too, while entries that fail leave their
                        // buckets open.
                        if (index >= 0 && index < alreadyTrainedBuckets.length) {
                            alreadyTrainedBuckets[index] = true;

                            if(skipTrainedInOtherScenarios){
                                Map<Integer, BucketValue> bucketValues = loadPartialTrainingData(index);
                                if(bucketValues == null){
                                    continue;
                                }

                                for(Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()){
                                    if(entry.getValue() == null){
                                        continue;
                                    }
                                    if(!entry.getValue().reachesTarget()){
                                        continue;
                                    }

                                    alreadyTrainedBuckets[entry.getKey()] = true;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        System.err.println("Skipping non-numeric JSON file: " + name);
                    }
                }
            }
        }

        // The count is only printed.
        int alreadyTrainedCount = 0;
        for(boolean alreadyTrained : alreadyTrainedBuckets){
            if(alreadyTrained){
                alreadyTrainedCount ++;
            }
        }

        System.out.println("Already trained: " + alreadyTrainedCount);

        // Resumes from 100 below the highest partial file index, floored at 0, so the newest
        // indexes are trained again.
        if (highestFileNo > minIndex) {
            // Example: a highest file of 450 with minIndex 0 gives a new minIndex of 350; a
            // highest file of 60 gives 0.
            minIndex = Math.max(highestFileNo - 100, 0);
            System.out.println("New min index: " + minIndex);
        }

        // One task per untrained bucket in range; a task can still skip itself if a task that
        // finished earlier has marked its bucket by then.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<Future<Map<Integer, BucketValue>>> futures = new ArrayList<>();
        for (int i = 0; i < trainedBuckets.length; i++) {
            final int index = i;
            if (!alreadyTrainedBuckets[i] && i >= minIndex && i <= maxIndex) {
                futures.add(executor.submit(() -> trainEvForScenario(index, alreadyTrainedBuckets)));
            }
        }
        // Waits in submission order; a failure in any task is rethrown as a RuntimeException, so
        // train ends before the merge and save.
        for (Future<Map<Integer, BucketValue>> future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
        executor.shutdown();

        System.out.println("Training of each scenario complete! Now combining data into bucket table...");

        // Merges every partial file on disk, old or new, by bucket key. An entry replaces the
        // current one if the slot is empty, if it needs fewer steps, or if it reaches the target
        // where the current one does not. Example: a stored 30 steps that fails is replaced by 40
        // steps that reaches the target, and also by 25 steps through the step test alone.
        for(int bucketIndex = 0; bucketIndex < trainedBuckets.length; bucketIndex++){
            Map<Integer, BucketValue> bucketValues = loadPartialTrainingData(bucketIndex);

            if(bucketValues == null){
                continue;
            }


            for(Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()){
                if(
                        trainedBuckets[entry.getKey()] == null ||
                        trainedBuckets[entry.getKey()].stepsToTarget() > entry.getValue().stepsToTarget() ||
                        (!trainedBuckets[entry.getKey()].reachesTarget() && entry.getValue().reachesTarget())
                ){
                    trainedBuckets[entry.getKey()] = entry.getValue();
                }
            }

        }

        savaTrainingData(trainedBuckets);

        System.out.println("Completed training!");
    }

    /**
     * Serialises the whole bucket array into train_ev_to_bucket_data, creating the folder if
     * needed, under a name from class_156.method_44893(). The write is handed to the Executor from
     * class_156.method_27958(), so it may finish after this returns, and a failure is only
     * printed.
     */
    public void savaTrainingData(BucketValue[] trainedBuckets){
        String trainedData = GSON.toJson(trainedBuckets);

        Path relative = Paths.get("train_ev_to_bucket_data");
        String absolutePath = relative.toAbsolutePath().toString();

        File folder = new File(absolutePath);
        folder.mkdir();

        File file = new File(folder, class_156.method_44893() + ".json");


        class_156.method_27958().execute(() -> {
            try (
                    PrintWriter out = new PrintWriter(file)
            ) {
                out.println(trainedData);

                System.out.println("Saved training data");
            }catch (IOException ex){
                System.out.println("Failed to save training data: " + ex.getMessage());
            }
        });
    }

    /**
     * Writes one scenario's map of bucket index to value as <bucketIndex>.json, replacing any
     * earlier file for that start bucket; train reads these files both to skip work and to build
     * the final table.
     */
    public void savePartialTrainingData(int bucketIndex, Map<Integer, BucketValue> trainedBuckets){
        String trainedData = GSON.toJson(trainedBuckets);

        Path relative = Paths.get("train_ev_to_bucket_data_partial");
        String absolutePath = relative.toAbsolutePath().toString();

        File folder = new File(absolutePath);
        folder.mkdir();

        File file = new File(folder, bucketIndex + ".json");


        // Written on the calling thread, so the file is complete when this returns.
        try (
            PrintWriter out = new PrintWriter(file)
        ) {
            out.println(trainedData);
        }catch (IOException ex){
            System.out.println("Failed to save partial training data: " + ex.getMessage());
        }
    }

    /**
     * Reads <index>.json from the partial folder as a map keyed by bucket index. Returns null when
     * the file is missing or an IOException occurs, and both callers skip such indexes.
     */
    public static Map<Integer, BucketValue> loadPartialTrainingData(int index) {
        Path relative = Paths.get("train_ev_to_bucket_data_partial");
        String absolutePath = relative.toAbsolutePath().toString();

        File folder = new File(absolutePath);
        File file = new File(folder, index + ".json");

        if (!file.exists()) return null;

        try (FileReader reader = new FileReader(file)) {
            Type type = new TypeToken<Map<Integer, BucketValue>>() {}.getType();
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            System.err.println("Error reading file: " + file.getAbsolutePath());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Trains a network for the start state of bucketToTrainFrom and turns its run into per-bucket
     * values. Returns null without training when the bucket is already marked or its start state
     * spins or drifts outward too fast. Otherwise it hill-climbs and replays the best network
     * once, recording each visited bucket. On success it also publishes the run for the preview,
     * marks the visited buckets and saves a partial file.
     */
    public Map<Integer, BucketValue> trainEvForScenario(int bucketToTrainFrom, boolean[] alreadyTrainedBuckets){
        if(alreadyTrainedBuckets[bucketToTrainFrom]){
            System.out.println("Skipping " + bucketToTrainFrom + " as already trained in another scenario");
            return null;
        }

        State stateToStartFrom = BucketHelper.getStateFromBucketIndex(bucketToTrainFrom);
        VirtualBoat virtualBoatInTraining = createVirtualBoatForStartingState(stateToStartFrom);


        // Start states whose velYaw exceeds 35 degrees in magnitude, or that move away from the
        // origin faster than 4 along an axis they are already offset on, are left untrained.
        if(Math.abs(virtualBoatInTraining.velYaw) > 35){
            System.out.println("Skipping " + bucketToTrainFrom + " as spinning too fast");
            return null;
        }
        if(virtualBoatInTraining.x > 0 && virtualBoatInTraining.velX > 4f){
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (x+)");
            return null;
        }
        if(virtualBoatInTraining.x < 0 && virtualBoatInTraining.velX < -4f){
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (x-)");
            return null;
        }
        if(virtualBoatInTraining.y > 0 && virtualBoatInTraining.velY > 4f){
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (y+)");
            return null;
        }
        if(virtualBoatInTraining.y < 0 && virtualBoatInTraining.velY < -4f){
            System.out.println("Skipping " + bucketToTrainFrom + " as being flung away (y-)");
            return null;
        }


        // Every finished episode scores at least 0, so the first one always beats this starting
        // -1.
        double bestScore = -1d;
        NeuralNetwork bestNeuralNetwork = new NeuralNetwork(5, new int[]{8, 8}, 4);

        // The loop ends once bestScore reaches this bar, which drops every iteration: by 0.00009
        // down to 1930 (about 778,000 iterations), then by about 0.00109 down to 1000, then by
        // about 0.10109. A run of S steps that reaches the waypoint scores 2000 - S, so early on
        // only very short runs end training, and failures (at most 500) end it only after the bar
        // drops below them.
        double scoreToMoveOn = 2000d;

        // Fewest steps of any success so far; longer episodes are cut off and scored as failures.
        int bestStepCount = Integer.MAX_VALUE;

        while(bestScore < scoreToMoveOn) {
            scoreToMoveOn -= 0.00009d;

            if(scoreToMoveOn <= 1930){
                scoreToMoveOn -= 0.001f;
            }
            if(scoreToMoveOn <= 1000){
                scoreToMoveOn -= 0.1f;
            }

            VirtualBoat virtualBoatInTraining1 = createVirtualBoatForStartingState(stateToStartFrom);

            // Each candidate is a mutated copy of the best network so far and replaces it only
            // with a strictly higher score.
            NeuralNetwork neuralNetwork = new NeuralNetwork(bestNeuralNetwork);
            neuralNetwork.mutate();

            int stepsThisEpisode = 0;

            // Closest approach during the episode, which is what a failed run is scored on: ending
            // 20 away after once being 5 away is scored from 5.
            double closestDistance = Float.MAX_VALUE;

            double score;

            while (true) {
                // BEGIN NN
                State state = getStateOfVirtualBoat(virtualBoatInTraining1);

                double[] prediction = neuralNetwork.calc(new double[]{state.distanceToWaypoint(), state.angleToWaypoint(), state.velX(), state.velY(), state.velYaw()});


                boolean forward = prediction[0] > 0.5d;
                boolean back = prediction[1] > 0.5d;
                boolean left = prediction[2] > 0.5d;
                boolean right = prediction[3] > 0.5d;


                float posXBefore = virtualBoatInTraining1.x;
                float posYBefore = virtualBoatInTraining1.y;

                virtualBoatInTraining1.tick(forward, back, left, right);

                stepsThisEpisode ++;

                double distance = Math.hypot(virtualBoatInTraining1.x, virtualBoatInTraining1.y);

                if(distance < closestDistance){
                    closestDistance = distance;
                }

                // Counts as reached when within 0.25 after the tick, or within 14 with this tick's
                // path passing within 0.25 of the waypoint, so a fast boat that crosses it between
                // ticks still counts. Example: 300 steps scores 1000 + 700 = 1700.
                if(distance <= 0.25d || (distance < 14f && distanceToTarget(posXBefore, posYBefore, virtualBoatInTraining1.x, virtualBoatInTraining1.y) < 0.25f)){
                    // Reached the waypoint
                    score = 1000 + (1000 - stepsThisEpisode);

                    if(stepsThisEpisode < bestStepCount){
                        bestStepCount = stepsThisEpisode;
                    }
                }else if(distance > 500 || stepsThisEpisode > 1000 || stepsThisEpisode > bestStepCount) {
                    // Fails beyond 500, after 1000 steps, or when slower than the best success.
                    // The score is 500 minus the closest approach (capped at 500), minus 5 times
                    // the velYaw magnitude when it is above 0.3. Example: closest 12 and velYaw 2
                    // give 488 - 10 = 478.
                    score = (500d - Math.clamp(closestDistance, 0d, 500d)) - (Math.abs(virtualBoatInTraining1.velYaw) > 0.3f ? Math.abs(virtualBoatInTraining1.velYaw) * 5f : 0f);
                }else{
                    // -1 means the episode goes on; the loop breaks on the first non-negative
                    // score.
                    score = -1;
                }

                if(score >= 0){
                    break;
                }
            }

            if(score > bestScore){
                bestScore = score;
                bestNeuralNetwork = neuralNetwork;
            }
        }

        // Replays the best network once from the same start to record what it does in each bucket
        // it passes through.
        Map<Integer, BucketValue> bucketValues = new HashMap<>();

        // Fill with best outcomes
        VirtualBoat trainedVirtualBoat = createVirtualBoatForStartingState(stateToStartFrom);


        int stepsFromStart = 0;

        List<boolean[]> actionsThisEpisode = new ArrayList<>();

        boolean successInReplay = false;

        float distance;
        // BEGIN NN
        do {
            State state = getStateOfVirtualBoat(trainedVirtualBoat);

            double[] prediction = bestNeuralNetwork.calc(new double[]{state.distanceToWaypoint(), state.angleToWaypoint(), state.velX(), state.velY(), state.velYaw()});


            boolean forward = prediction[0] > 0.5d;
            boolean back = prediction[1] > 0.5d;
            boolean left = prediction[2] > 0.5d;
            boolean right = prediction[3] > 0.5d;

            boolean[] action = new boolean[]{forward, back, left, right};

            actionsThisEpisode.add(action);

            int bucketIndex = BucketHelper.getBucketIndexForState(state);
            // Stores the step at which the bucket was entered; a later visit overwrites an earlier
            // one, so a bucket seen twice keeps its last visit. The flag reflects whether training
            // reached a success score, not this replay.
            bucketValues.put(bucketIndex, new BucketValue(stepsFromStart, action, bestScore >= 1000d));

            float posXBefore = trainedVirtualBoat.x;
            float posYBefore = trainedVirtualBoat.y;

            trainedVirtualBoat.tick(forward, back, left, right);

            distance = (float)Math.hypot(trainedVirtualBoat.x, trainedVirtualBoat.y);

            stepsFromStart ++;

            // The replay accepts 0.35 where training used 0.25, so a network that only just
            // reached the waypoint in training still counts here; the loop also stops beyond 500
            // or after 1001 steps.
            if(distance <= 0.35f || (distance < 14f && distanceToTarget(posXBefore, posYBefore, trainedVirtualBoat.x, trainedVirtualBoat.y) < 0.35f)){
                // Reached the waypoint
                successInReplay = true;
            }

        }while (!successInReplay && !(distance > 500f) && stepsFromStart <= 1000);

        // Only a successful replay is published, and both fields are set under one lock so onTick
        // never pairs actions with the wrong start bucket.
        if(successInReplay){
            synchronized (this) {
                setActionsToReplay(actionsThisEpisode.toArray(new boolean[0][]));
                setBucketIndexInTraining(bucketToTrainFrom);
            }
        }

        // Add in steps for entering each scenario to reach the target
        Map<Integer, BucketValue> finalBucketValues = new HashMap<>();

        for(Map.Entry<Integer, BucketValue> entry : bucketValues.entrySet()){
            // Turns the entry step into steps remaining: total replay steps minus the step at
            // which the bucket was entered. Example: 40 steps in total with a bucket last entered
            // at step 12 stores 28.
            finalBucketValues.put(entry.getKey(), new BucketValue(stepsFromStart - entry.getValue().stepsToTarget(), entry.getValue().action(), entry.getValue().reachesTarget()));

            // If is on ideal route, mark as trained elsewhere now
            if(successInReplay) {
                // Marking these buckets lets tasks still queued for them return at once, since
                // this run already holds a path to the target from each of them.
                alreadyTrainedBuckets[entry.getKey()] = true;
            }
        }

        System.out.println("Completed training for scenario " + bucketToTrainFrom + (bestScore >= 1000d ? " successfully" : " unsuccessfully") + " (with score: " + bestScore + ")");

        // Failed scenarios write no partial file, so a later train call tries their bucket again;
        // train itself ignores the returned map.
        if(successInReplay) {
            savePartialTrainingData(bucketToTrainFrom, finalBucketValues);
        }

        return finalBucketValues;
    }

    /**
     * Shortest distance from the waypoint at the origin to the segment from a to b, the boat's
     * path over one tick. t is the origin's projection onto the segment, clamped to [0, 1]; a
     * zero-length segment gives t = 0 and the distance to a. Example: a (1, 1) and b (1, -1) give
     * t 0.5, closest point (1, 0) and distance 1.
     */
    public static float distanceToTarget(float aX, float aY, float bX, float bY){
        float abX = bX - aX;
        float abY = bY - aY;

        float apX = 0 - aX;
        float apY = 0 - aY;

        float abLenSq = abX * abX + abY * abY;

        float dot = apX * abX + apY * abY;
        float t = (abLenSq == 0) ? 0 : dot / abLenSq;

        t = Math.max(0, Math.min(1, t));

        float closestX = aX + t * abX;
        float closestY = aY + t * abY;

        return (float)Math.sqrt(closestX * closestX + closestY * closestY);
    }

    /**
     * Draws whichever boat onTick last built or stepped.
     */
    public void onRender(WorldRenderContext worldRenderContext){
        if(virtualBoatPreview != null){
            virtualBoatPreview.render(worldRenderContext);
        }
    }

}
