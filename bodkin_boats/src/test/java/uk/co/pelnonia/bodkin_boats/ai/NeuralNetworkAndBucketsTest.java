/*
 * Runs without starting the game. It checks NeuralNetwork's output against a recomputation from
 * the same seeded Random, and checks that a copy mutates apart from its source. It also checks how
 * BucketHelper maps a State to one mixed-radix bucket index and back.
 */
package uk.co.pelnonia.bodkin_boats.ai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;

import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network.NeuralNetwork;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.BucketHelper;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.State;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.TrainEvToBucket;

class NeuralNetworkAndBucketsTest {
    /** The output the network must give: weights and biases drawn in the constructor's order from the same seed. */
    private static double expected(long seed, double[] in, double[] hidden) {
        // Replays the constructor's draws: for each hidden neuron two weights then a bias, then
        // two output weights and the output bias, each uniform in [-1, 1). The hidden array
        // receives the ReLU values.
        Random r = new Random(seed);
        for (int j = 0; j < 2; j++) {
            double w0 = r.nextDouble() * 2 - 1;
            double w1 = r.nextDouble() * 2 - 1;
            hidden[j] = Math.max(0, in[0] * w0 + in[1] * w1 - (r.nextDouble() * 2 - 1));
        }
        double v = hidden[0] * (r.nextDouble() * 2 - 1) + hidden[1] * (r.nextDouble() * 2 - 1) - (r.nextDouble() * 2 - 1);
        // Sigmoid, clamped to exactly 1 or 0 once the sum passes 10 or -10.
        return v > 10 ? 1 : v < -10 ? 0 : 1 / (1 + Math.exp(-v));
    }

    @Test
    void networkComputesReluThenSigmoidAndCopiesMutateApart() {
        // The constructor draws from this shared static Random, so seeding it with 7 first makes
        // its weights match expected(7, ...).
        TrainEvToBucket.RANDOM = new Random(7);
        NeuralNetwork network = new NeuralNetwork(2, new int[] {2}, 1);
        double[] hidden = new double[2];
        double[] in = {0.5, -1.0};
        double out = expected(7, in, hidden);
        assertEquals(out, network.calc(in)[0], 1e-12);
        assertArrayEquals(hidden, network.calculatedValues[1], 1e-12);
        double[] big = {60, -60};
        assertEquals(expected(7, big, hidden), network.calc(big)[0], 1e-12);

        NeuralNetwork copy = new NeuralNetwork(network);
        assertEquals(out, copy.calc(in)[0], 1e-12);
        // After 200 mutations an unchanged output is all but impossible. The source still giving
        // the old output shows the copy holds its own weights.
        for (int i = 0; i < 200; i++) {
            copy.mutate();
        }
        assertNotEquals(out, copy.calc(in)[0]);
        assertEquals(out, network.calc(in)[0], 1e-12);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> network.calc(new double[3]));
    }

    @Test
    void statesMapToMixedRadixBucketIndexes() {
        assertEquals(240000, BucketHelper.TOTAL_BUCKETS);
        int index = BucketHelper.getBucketIndexForState(new State(6, 0.3f, 0.3f, -0.6f, 0));
        // Digits 1, 1, 3, 4, 0 with radices 10, 20, 20, 10 below the distance digit give 44640.
        // Since 240000 / (10 × 20 × 20 × 10) = 6, there are 6 distance buckets.
        assertEquals(((((1 * 10 + 1) * 20 + 3) * 20 + 4) * 10), index);
        State mid = BucketHelper.getStateFromBucketIndex(index);
        // Decoding yields bucket midpoints, here 6.5 for distance 6, and re-encoding them returns
        // the same index.
        assertEquals(6.5f, mid.distanceToWaypoint());
        assertEquals(0.375f, mid.velX());
        assertEquals(-0.625f, mid.velY());
        assertEquals(index, BucketHelper.getBucketIndexForState(mid));

        // Distance 8 falls in bucket 0 and 1.5 in bucket 4, so the bucket number rises as the
        // distance shrinks.
        assertEquals(0, BucketHelper.getBucket(BucketHelper.DISTANCE_BUCKETS, 8));
        assertEquals(4, BucketHelper.getBucket(BucketHelper.DISTANCE_BUCKETS, 1.5f));
        assertEquals(0, BucketHelper.getBucket(BucketHelper.ANGLE_BUCKETS, 0));
        assertEquals(0, BucketHelper.getBucket(BucketHelper.VELOCITY_BUCKETS, -0.0f));
        assertThrows(RuntimeException.class, () -> BucketHelper.getBucketIndexForState(new State(-1, 0, 0, 0, 0)));
        assertThrows(RuntimeException.class, () -> BucketHelper.getBucket(BucketHelper.VELOCITY_BUCKETS, Float.NaN));
    }
}
