/*
 * Trains a neural network by mutation and selection to steer a line of waypoints across the blocks
 * at one y level, starting from a given block and heading. The constructor builds a world-data
 * cache and a starting network, then starts train on its own thread. Each runEpisode copies the
 * best network and mutates it, except for the first episode of a phase. It rolls out a line
 * through predictLine and predictNext, scores it with a BillsRacingLineScoringFunc, and keeps the
 * network and line when the score beats bestScore. train runs its phases in order, each with its
 * own scorer and threshold, and the render thread reads the kept line through the synchronized
 * getter.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_find_racing_line.bills;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.GuardedBy;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_241;
import net.minecraft.class_4587;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network.NeuralNetwork;
import uk.co.pelnonia.bodkin_boats.ai.world_data.GetWorldData;
import uk.co.pelnonia.bodkin_boats.ai.world_data.GetWorldDataCache;

public class TrainFindRacingLineBills {
    private final int yLevel;
    private final float startX;
    private final float startZ;
    private final float startingRot;
    private final GetWorldDataCache getWorldDataCache;

    private NeuralNetwork bestNeuralNetwork;
    /**
     * The -Float.MAX_VALUE sentinel means no episode has been scored yet in the current phase.
     * runEpisode then skips mutation and records a baseline, and train restores the sentinel
     * between phases.
     */
    private float bestScore = -Float.MAX_VALUE;

    /**
     * Each stored list is a fresh one from predictLine that the training code does not change
     * afterwards, so onRender can iterate it after the synchronized getter returns.
     */
    @GuardedBy("this")
    public List<class_241> bestPredictedLine = new ArrayList<>();

    // INPUT
    /*
        11 x 11 - first minimap
        11 x 11 - second minimap
        1 - Last relative rotation
     */
    private static final int INPUT_SIZE =
        11*11*2 + 1
    ;
    // OUTPUT
    /*
        1

        Out value is offset by 0.5, multiplied by Math.PI and by 0.1, and added to the last rotation
        Then offset by half a rotation so the neutral (0.5) is straight forward
     */

    private static final float DISTANCE_BETWEEN_WAYPOINTS = 0.5f;
    /**
     * Each phase loop in train checks this thread's interrupt flag, so interrupting it ends
     * training after the current episode.
     */
    public Thread trainingThread;

    public TrainFindRacingLineBills(class_1937 world, class_2338 startingPos, float startingRot){
        this.yLevel = startingPos.method_10264();
        // Centres the start in its block: block x 10 gives 10.5.
        this.startX = (float) (startingPos.method_10263() + 0.5f);
        this.startZ = (float) (startingPos.method_10260() + 0.5f);
        // Stored in degrees with a 90 offset. predictLine adds 180 and converts to radians to
        // place the lead-in points behind the start.
        this.startingRot = startingRot + 90.f;

        // The cache spans 500 blocks each way from the start block. A start at x 10 covers x from
        // -490 to 510.
        getWorldDataCache = new GetWorldDataCache(world,
                (int) Math.floor(startX)-500, (int) Math.floor(startZ)-500,
                (int) Math.floor(startX)+500, (int) Math.floor(startZ)+500,
                yLevel);

        // Takes 243 inputs (two 11 by 11 minimaps plus one rotation) through two hidden layers of
        // 32 to a single steering output.
        bestNeuralNetwork = new NeuralNetwork(
                INPUT_SIZE,
                new int[]{32, 32}, // Hidden layers
                1 // One output
        );

        // Cleared so the first getInputs call on the training thread publishes its second minimap
        // for debugging.
        BodkinBoatsClient.AI_MINIMAP_DEBUG = null;

        // Started last, because train reads every field assigned above.
        trainingThread = new Thread(this::train);
        trainingThread.start();
    }

    public void onTick(MinecraftServer server){
        // Server side ticks
    }

    /**
     * Draws each waypoint as an item at yLevel - 0.6, shifted by -0.5 on x and z, cycling through
     * the three stacks by waypoint index.
     */
    public void onRender(WorldRenderContext worldRenderContext){
        // Render items to show the predicted path

        class_1799[] itemStacks = new class_1799[3];
        itemStacks[0] = new class_1799(class_1802.field_8353);
        itemStacks[1] = new class_1799(class_1802.field_8672);
        itemStacks[2] = new class_1799(class_1802.field_8455);
        int itemIndex = 0;

        var line = getBestPredictedLine();
        if (line != null) {
            for(var pos : line){
                class_4587 matrixStack = worldRenderContext.matrixStack();
                if(matrixStack == null) {
                    // A null matrix stack aborts the whole draw, not just one point.
                    return;
                }

                // The push and pop pair undoes each waypoint's translation before the next one is
                // applied.
                matrixStack.method_22903();
                matrixStack.method_46416(
                        (float)(pos.field_1343 - 0.5f),
                        (float)(yLevel - 0.6f),
                        (float)(pos.field_1342 - 0.5f)
                );
                BodkinBoatsClient.renderItem(worldRenderContext, new class_2338(0, 0, 0), itemStacks[itemIndex % 3],
                        1.5f, 0, true);
                matrixStack.method_22909();

                itemIndex += 1;
            }
        }
    }

    public synchronized List<class_241> getBestPredictedLine() {
        return bestPredictedLine;
    }

    public synchronized void setBestPredictedLine(List<class_241> bestPredictedLine) {
        this.bestPredictedLine = bestPredictedLine;
    }

    /**
     * Fills exactly 243 slots: 121 from the first minimap, 121 from the second, then
     * lastRelativeRotation at index 242. Minimaps with more cells would throw
     * ArrayIndexOutOfBoundsException.
     */
    private double[] getInputs(float x, float z, float rotation, float lastRelativeRotation){
        var nnInputsRaw = new double[INPUT_SIZE];
        float[][] minimap = GetWorldData.getMinimap(getWorldDataCache,
                new class_2338((int) Math.floor(x), yLevel, (int) Math.floor(z)),
                (float) Math.toDegrees(rotation) + 90.f,
                5,
                0
        );
        // Differs from the first call only in the last argument, 7 instead of 0.
        float[][] minimapSecond = GetWorldData.getMinimap(getWorldDataCache,
                new class_2338((int) Math.floor(x), yLevel, (int) Math.floor(z)),
                (float) Math.toDegrees(rotation) + 90.f,
                5,
                7
        );
        if(BodkinBoatsClient.AI_MINIMAP_DEBUG == null){
            try {
                BodkinBoatsClient.AI_MINIMAP_DEBUG = minimapSecond;
            }
            catch (Exception e) {
            }
        }
        int inputIndex = 0;
        for(float[] floats : minimap) {
            for(float aFloat : floats) {
                nnInputsRaw[inputIndex] = aFloat;
                inputIndex += 1;
            }
        }
        for(float[] floats : minimapSecond) {
            for(float aFloat : floats) {
                nnInputsRaw[inputIndex] = aFloat;
                inputIndex += 1;
            }
        }
        nnInputsRaw[inputIndex] = lastRelativeRotation;

        return nnInputsRaw;
    }

    /**
     * Needs at least three points, which predictLine's seed guarantees. rotation points from the
     * last point back to the one before it, which is why PI is added when stepping forward.
     */
    private void predictNext(List<class_241> line, NeuralNetwork neuralNetwork){
        float x = line.getLast().field_1343;
        float z = line.getLast().field_1342;
        float rotation = getRadAngleFromAToB(line.getLast(), line.get(line.size()-2));
        // Turn between the last two segments, wrapped and scaled to 0..1 around 0.5. A straight
        // line gives a difference of 0, so the input is 0.5.
        float lastRelativeRotation = (
                wrapRadAngle(
                        rotation -
                        getRadAngleFromAToB(line.get(line.size()-2), line.get(line.size()-3))
                ) / (float) (Math.PI * 2)
        ) + 0.5f;

        var nnInputsRaw = getInputs(x, z, rotation, lastRelativeRotation);
        var nnOutputs = neuralNetwork.calc(nnInputsRaw);

        // Maps output o to (o - 0.5) * 0.1π radians. Output 1 gives about 0.157 rad (9°), and 0.5
        // keeps going straight.
        float predictedAngle = (float) ((nnOutputs[0] - 0.5) * Math.PI * 0.1f);

        line.add(
            getPosAtAngle(line.getLast(), rotation + predictedAngle + (float) Math.PI, DISTANCE_BETWEEN_WAYPOINTS)
        );
    }

    /**
     * Returns length + 3 points, each new one 0.5 blocks past the last.
     */
    public List<class_241> predictLine(
            int length,
            NeuralNetwork neuralNetwork
    ){
        // Start at 1 block behind and 0.5 blocks behind
        List<class_241> line = new ArrayList<>();

        line.add(getPosAtAngle(
                new class_241(startX, startZ), (float) Math.toRadians(startingRot + 180.f), 1.f
        ));
        line.add(getPosAtAngle(
                new class_241(startX, startZ), (float) Math.toRadians(startingRot + 180.f), 0.5f
        ));
        line.add(new class_241(startX, startZ));

        for(int i = 0; i < length; i++){
            predictNext(line, neuralNetwork);
        }

        return line;
    }

    private static float wrapRadAngle(float angle){
        // Makes the angle between -pi and pi
        while(angle < -Math.PI){ angle += (float) (Math.PI * 2); }
        while(angle > Math.PI){ angle -= (float) (Math.PI * 2); }
        return angle;
    }

    /**
     * The x field gets the cosine and the z field gets the sine, matching getRadAngleFromAToB.
     */
    private static class_241 getPosAtAngle(class_241 pos, float angleRad, float distance){
        return new class_241(
            pos.field_1343 + (float) (Math.cos(angleRad) * distance),
            pos.field_1342 + (float) (Math.sin(angleRad) * distance)
        );
    }

    private static float getRadAngleFromAToB(class_241 a, class_241 b){
        float dx = b.field_1343 - a.field_1343;
        float dz = b.field_1342 - a.field_1342;

        // The result is in -π..π: 0 points along +x and π/2 along +z.
        return (float) Math.atan2(dz, dx);
    }

    /**
     * Same turn measure as predictNext but without the 0.5 offset, so a quarter turn gives 0.25.
     * Indices below 2 lack two segments and return 0.
     */
    private static float getRelativeRotation(List<class_241> line, int i){
        if(i < 2) {
            System.out.println("Warning - Tried to calculate getRelativeRotation on an index lower than 2");
            return 0;
        }

        float rotationCurrent = getRadAngleFromAToB(line.get(i), line.get(i-1));
        float rotationPrevious = getRadAngleFromAToB(line.get(i-1), line.get(i-2));
        float angleDifferenceWrapped = wrapRadAngle(rotationCurrent - rotationPrevious);
        return angleDifferenceWrapped / (float) (Math.PI * 2);
    }

    public void runEpisode(int lineLength, BillsRacingLineScoringFunc scoreFunc){
        // The copy leaves the stored best network untouched until a mutated copy wins.
        NeuralNetwork neuralNetwork = new NeuralNetwork(bestNeuralNetwork);

        if(bestScore > -Float.MAX_VALUE){
            neuralNetwork.mutate();
        }

        List<class_241> line = predictLine(
                lineLength, neuralNetwork
        );

        float score = scoreFunc.score(line);

        // Strictly greater, so a tie keeps the current best.
        if(score > bestScore){
            setBestPredictedLine(line);

            // On the baseline episode the network is not replaced; only the line and score are
            // recorded.
            if(bestScore > -Float.MAX_VALUE){
                System.out.println("New best score: " + score);
                bestNeuralNetwork = neuralNetwork;
            }
            else{
                System.out.println("Baseline score: " + score);
            }

            bestScore = score;
        }
    }

    public void train(){
        System.out.println("Started training...");

        System.out.println("PHASE 1 - Learning to make a straight line");
        // Phase 1 score is -20/size times the sum of |turn|. With 10 steps there are 13 points and
        // 11 turns: turns of 0.01 each score about -0.169 and keep looping, while 0.005 each score
        // about -0.085 and pass.
        while(bestScore < -0.15f && !Thread.currentThread().isInterrupted()){
            runEpisode(10, (line) -> {
                float score = 0;
                for (int i = 2; i < line.size(); i++) {
                    float lastRelativeRotation = getRelativeRotation(line, i);
                    score -= Math.abs(lastRelativeRotation) * 20 / (float) line.size();
                }
                return score;
            });
        }

        // Resets the sentinel so the next phase starts with an unmutated baseline and never
        // compares scores from different scorers.
        bestScore = -Float.MAX_VALUE;
        System.out.println("PHASE 2 - Learning to stay in the middle of the track (short)");
        while(bestScore < -65 && !Thread.currentThread().isInterrupted()){
            runEpisode(100,this::scorePhase2);
        }

        bestScore = -Float.MAX_VALUE;
        System.out.println("PHASE 2.1 - Learning to stay in the middle of the track (medium)");
        while(bestScore < -800 && !Thread.currentThread().isInterrupted()){
            runEpisode(1000,this::scorePhase2);
        }

        bestScore = -Float.MAX_VALUE;
        System.out.println("PHASE 2.2 - Learning to stay in the middle of the track (long)");
        while(bestScore < -1450 && !Thread.currentThread().isInterrupted()){
            runEpisode(2000,this::scorePhase2);
        }

        bestScore = -Float.MAX_VALUE;
        System.out.println("PHASE 2.3 - Learning to stay in the middle of the track (mega)");
        while(bestScore < -3000 && !Thread.currentThread().isInterrupted()){
            runEpisode(10000,this::scorePhase2);
        }

        bestScore = -Float.MAX_VALUE;
        System.out.println("PHASE 3 - Learning to stay away from the edge of the track, and smooth");
        while(bestScore < 1_000_000 && !Thread.currentThread().isInterrupted()){
            runEpisode(10000,(line) -> {
                float score = 0;
                // The -100 sentinel makes the first turn compare against itself, adding 0.
                float lastRelativeRotationBeforeThat = -100;
                for (int i = 2; i < line.size(); i++) {
                    float lastRelativeRotation = getRelativeRotation(line,i);

                    // Penalises any single turn above a quarter circle.
                    if(Math.abs(lastRelativeRotation) > 0.25f){
                        score -= 10000;
                    }

                    if(lastRelativeRotationBeforeThat < -99f){
                        lastRelativeRotationBeforeThat = lastRelativeRotation;
                    }
                    // The squared change of turn: a change of 0.02 costs (0.2)² = 0.04.
                    score -= (float) Math.pow(Math.abs(lastRelativeRotation-lastRelativeRotationBeforeThat) * 10f, 2.0);
                    lastRelativeRotationBeforeThat = lastRelativeRotation;

                    class_2338 blockPos = new class_2338(
                            (int) Math.floor(line.get(i).field_1343),
                            yLevel,
                            (int) Math.floor(line.get(i).field_1342)
                    );
                    float slip = getWorldDataCache.getBlockSlip(blockPos);
                    // Rewards higher getBlockSlip values, and blocks below 0.7 cost a further
                    // 1000.
                    score += slip * 10f;
                    if(slip < 0.7f){
                        score -= 1000;
                    }

                    // Checks every 20th earlier point, from up to 1000 back, stopping 50 before i.
                    // For i = 200 that is j = 0, 20, …, 140, and points up to i = 51 check
                    // nothing.
                    for(int j = Math.max(0, i-1000); j < i-50; j+=20){
                        if(line.get(i).method_35589(line.get(j)) < 3.f){
                            score -= 10000;
                        }
                    }
                }
                return score;
            });
        }

        System.out.println("Training interrupted");
    }

    /**
     * Per point, subtracts 2·|turn| and the largest of twelve raycast01 values taken at 30° steps
     * with range 16, plus 1000 when that maximum reaches 0.99.
     */
    private float scorePhase2(List<class_241> line){
        float score = 0;
        for(int i = 2; i < line.size(); i++){
            float lastRelativeRotation = getRelativeRotation(line, i);
            score -= Math.abs(lastRelativeRotation) * 2;

            class_2338 blockPos = new class_2338(
                    (int) Math.floor(line.get(i).field_1343),
                    yLevel,
                    (int) Math.floor(line.get(i).field_1342)
            );
            // Starting at 0 keeps the subtracted maximum from going below 0.
            float closestTrackEdge = 0;
            // Raycast in 12 directions
            for(int angle = 0; angle < 360; angle += 30){
                float trackEdge = GetWorldData.raycast01(getWorldDataCache, blockPos, angle, 16);
                if(trackEdge > closestTrackEdge){
                    closestTrackEdge = trackEdge;
                }
            }
            score -= closestTrackEdge;

            if(closestTrackEdge >= 0.99f){
                score -= 1000;
            }
            // Don't let the line cross itself
            // ignoring the last 50 points
            for(int j = Math.max(0, i-1000); j < i-50; j+=20){
                // A close point costs 10000, using the same spacing as the phase 3 check.
                if(line.get(i).method_35589(line.get(j)) < 3.f){
                    score -= 10000;
                }
            }
        }
        return score;
    }
}
