/*
 * Trains a small neural network by repeated mutation to steer a path of 0.5-block waypoints from a
 * start block, favouring smooth turns and slippery ground, and draws the best path found. The
 * constructor caches slip values for a 1001 by 1001 square centred on the start block, then starts
 * a background thread that calls runEpisode until the thread is interrupted. Each episode copies
 * and mutates the best network, rolls out a 500-step line with predictLine, scores it with
 * scoreLine, and keeps the network only if its score beats the best so far. The best line is
 * shared with onRender through synchronized accessors, and each published list is a fresh one that
 * training no longer edits.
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
    private float bestScore = -Float.MAX_VALUE;
    /**
     * Replaced by the training thread and read by the render side, so go through the synchronized
     * accessors, which lock on this.
     */
    @GuardedBy("this") public List<class_241> bestPredictedLine = new ArrayList<>();

    /**
     * One input per cell of the 11 by 11 minimap built in getInputs (radius 5), plus one for the
     * last relative turn: 121 + 1 = 122.
     */
    private static final int INPUT_SIZE = (5*2+1)*(5*2+1)+1;
    private static final float DISTANCE_BETWEEN_WAYPOINTS = 0.5F;

    public Thread trainingThread;


    public TrainFindRacingLineBills(class_1937 world, class_2338 startingPos, float startingRot){
        this.yLevel = startingPos.method_10264();

        // Centre of the start block, so floor(startX) below gives back the block's x and the cache
        // spans x-500 to x+500.
        this.startX = startingPos.method_10263() + 0.5F;
        this.startZ = startingPos.method_10260() + 0.5F;

        this.startingRot = startingRot+90F;

        getWorldDataCache = new GetWorldDataCache(
            world,
            (int) Math.floor(this.startX)-500 ,
            (int) Math.floor(this.startZ)-500,
            (int) Math.floor(this.startX)+500,
            (int) Math.floor(this.startZ)+500,
            yLevel
        );

        // Seed network with 122 inputs, two hidden layers of 32 and one output, which predictNext
        // reads as a steering value.
        this.bestNeuralNetwork = new NeuralNetwork(INPUT_SIZE, new int[]{32, 32}, 1);

        // Cleared so that getInputs captures the first minimap it builds for debugging.
        BodkinBoatsClient.AI_MINIMAP_DEBUG = null;

        // Training starts as soon as the object exists; to stop it, interrupt trainingThread,
        // which train checks between episodes.
        this.trainingThread = new Thread(this::train);
        this.trainingThread.start();
    }

    public synchronized List<class_241> getBestPredictedLine(){
        return bestPredictedLine;
    }

    public synchronized void setBestPredictedLine(List<class_241> bestPredictedLine){
        this.bestPredictedLine = bestPredictedLine;
    }

    private double[] getInputs(float x, float z, float rotation, float lastRelativeRotation){
        double[] inputs = new double[INPUT_SIZE];

        // Samples slip around the current block with no gap between samples; rotation is the
        // backward heading in radians, converted to degrees here.
        float[][] minimap = GetWorldData.getMinimap(this.getWorldDataCache, new class_2338((int)Math.floor(x), this.yLevel, (int)Math.floor(z)), (float)Math.toDegrees(rotation)+90F, 5, 0);

        if(BodkinBoatsClient.AI_MINIMAP_DEBUG == null) {
            try{
                BodkinBoatsClient.AI_MINIMAP_DEBUG = minimap;
            }
            catch (Exception e){
            }

        }

        // Flattens the minimap row by row into inputs[0..120], leaving i at 121 for the turn
        // input.
        int i = 0;
        for(float[] floats : minimap){
            for(float aFloat : floats){
                inputs[i] = aFloat;
                i++;
            }
        }

        inputs[i] = lastRelativeRotation;

        return inputs;
    }

    private void predictNext(List<class_241> line, NeuralNetwork neuralNetwork){
        float x = line.getLast().field_1343;
        float z = line.getLast().field_1342;
        // Heading from the newest point back to the one before it, so it points backwards along
        // the line; adding π below turns it forward.
        float rotation = getRadAngleFromAToB(line.getLast(), line.get(line.size() - 2));
        // Change in backward heading since the previous step, wrapped to [-π, π] and mapped to [0,
        // 1]: going straight gives 0.5, a turn of +π/2 gives 0.75.
        float lastRelativeRotation = wrapRadAngle(rotation - getRadAngleFromAToB(line.get(line.size() - 2), line.get(line.size() - 3))) / ((float)(2*Math.PI)) + 0.5F;

        double[] nnInputs = getInputs(x, z, rotation, lastRelativeRotation);

        double[] nnOutputs = neuralNetwork.calc(nnInputs);

        // Centres the output on 0.5 and scales it by 0.8π: an output of 0.5 keeps the heading, 0.6
        // turns by 0.08π and 1.0 by 0.4π.
        float predictedAngle = (float) ((nnOutputs[0] - 0.5) * Math.PI * 0.8F);

        // Each call adds one point 0.5 blocks ahead, so a line grows by exactly length points.
        line.add(getPosAtAngle(line.getLast(), rotation+predictedAngle+(float)Math.PI, DISTANCE_BETWEEN_WAYPOINTS));
    }

    public List<class_241> predictLine(int length, NeuralNetwork neuralNetwork){
        List<class_241> line = new ArrayList<>();

        // Three seed points are needed because predictNext reads the last three entries. The first
        // two lie 0.5 and 1.0 blocks from the start along startingRot+180 degrees, and the start
        // itself goes last.
        line.add(getPosAtAngle(new class_241(this.startX, this.startZ), (float) Math.toRadians(this.startingRot+180F), DISTANCE_BETWEEN_WAYPOINTS));
        line.add(getPosAtAngle(new class_241(this.startX, this.startZ), (float) Math.toRadians(this.startingRot+180F), DISTANCE_BETWEEN_WAYPOINTS*2));
        line.add(new class_241(this.startX, this.startZ));

        for(int i = 0; i < length; i++){
            this.predictNext(line, neuralNetwork);
        }

        return line;
    }

    /**
     * Brings an angle into [-π, π] by adding or removing whole turns; for example, 4 becomes 4 -
     * 2π ≈ -2.28.
     */
    private static float wrapRadAngle(float angle) {
        while (angle < -Math.PI) {
            angle += (float) (2 * Math.PI);
        }
        while (angle > Math.PI) {
            angle -= (float) (2 * Math.PI);
        }
        return angle;
    }

    private static class_241 getPosAtAngle(class_241 pos, float angleRad, float distance){
        return new class_241(pos.field_1343 + (float)(Math.cos(angleRad) * distance), pos.field_1342 + (float)(Math.sin(angleRad) * distance));
    }

    /**
     * Uses atan2 of the z and x differences, so the result is in [-π, π], with 0 pointing along
     * +x.
     */
    private static float getRadAngleFromAToB(class_241 a, class_241 b){
        float dx = b.field_1343 - a.field_1343;
        float dz = b.field_1342 - a.field_1342;

        return (float) Math.atan2(dz, dx);
    }

    /**
     * Higher is better. Each point from index 2 pays for the size of its turn and for changes in
     * turn, and earns its cached slip value. Every term is divided by line.size(), so the total
     * works like a per-point average.
     */
    private float scoreLine(List<class_241> line){
        float score = 0F;
        float lastRelativeRotation = 0F;
        // A value below -99 marks that there is no earlier turn yet; the first pass copies the
        // current turn into it, so the first change penalty is zero.
        float lastRelativeRotationBeforeThat = -100F;
        for(int i = 2; i < line.size(); i++){
            float rotation = getRadAngleFromAToB(line.get(i), line.get(i - 1));
            // Relative turn measured in whole turns, in [-0.5, 0.5], without the +0.5 offset used
            // in predictNext.
            lastRelativeRotation = wrapRadAngle(rotation - getRadAngleFromAToB(line.get(i - 1), line.get(i - 2))) / ((float)(2*Math.PI));
            if(lastRelativeRotationBeforeThat < -99){
                lastRelativeRotationBeforeThat = lastRelativeRotation;
            }
            score -= Math.abs(lastRelativeRotation - lastRelativeRotationBeforeThat) * 10F / line.size();
            // Example for a 503-point line: a steady turn of 0.01 costs 0.01*20/503 per point,
            // about 0.2 over 501 points, and adds no change penalty.
            score -= Math.abs(lastRelativeRotation) * 20F / line.size();

            class_2338 blockPos = new class_2338(
                    (int) Math.floor(line.get(i).field_1343),
                    this.yLevel,
                    (int) Math.floor(line.get(i).field_1342)
            );
            float slip = this.getWorldDataCache.getBlockSlip(blockPos);
            // Cached slip is slipperiness to the 8th power, so the most slippery blocks dominate
            // this reward.
            score += slip * 0.15F / line.size();

            lastRelativeRotationBeforeThat = lastRelativeRotation;
        }

        return score;
    }

    public void onTick(MinecraftServer server){

    }

    public void train(){
        System.out.println("Started training...");

        // Each rolled-out line holds 500 predicted points plus the 3 seed points.
        int lineLength = 500;

        while (!Thread.currentThread().isInterrupted()){
            this.runEpisode(lineLength);
        }

        System.out.println("Training interrupted");
    }

    public void runEpisode(int lineLength) {
        // Hill climbing: each mutant starts from a copy of the best network. After construction,
        // bestNeuralNetwork and bestScore are written only here, on the training thread.
        NeuralNetwork neuralNetwork = new NeuralNetwork(this.bestNeuralNetwork);
        neuralNetwork.mutate();

        List<class_241> line = predictLine(lineLength, neuralNetwork);
        float score = scoreLine(line);

        // Strictly greater, so a tie keeps the earlier network; bestScore starts at
        // -Float.MAX_VALUE, so any finite first score replaces it.
        if (score > bestScore){
            setBestPredictedLine(line);
            this.bestNeuralNetwork = neuralNetwork;
            this.bestScore = score;
            System.out.println("New best score: " + this.bestScore);
        }
    }


    public void onRender(WorldRenderContext worldRenderContext) {
        List<class_241> line = this.getBestPredictedLine();

        if(line != null) {

            for (class_241 pos : line) {
                class_4587 matrixStack = worldRenderContext.matrixStack();

                // With no matrix stack, nothing is drawn for the whole line.
                if (matrixStack == null) {
                    return;
                }

                // Each waypoint is pushed and popped so its translation moves only its own marker.
                matrixStack.method_22903();


                matrixStack.method_46416(pos.field_1343 - 0.5F, this.yLevel - 0.6F, pos.field_1342 - 0.5F);

                BodkinBoatsClient.renderItem(worldRenderContext, new class_2338(0, 0, 0), new class_1799(class_1802.field_8672), 1F, 0F);

                matrixStack.method_22909();
            }
        }
    }


}
