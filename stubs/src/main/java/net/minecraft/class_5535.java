// Stand-in for the game's fuzzy positions (class_5535, FuzzyPositions): random offsets and picking the best candidate.
package net.minecraft;

import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

public final class class_5535 {
    private class_5535() {
    }

    /** A random offset within the horizontal and vertical ranges. */
    public static class_2338 method_31541(class_5819 random, int horizontalRange, int verticalRange) {
        int x = random.method_43048(2 * horizontalRange + 1) - horizontalRange;
        int y = random.method_43048(2 * verticalRange + 1) - verticalRange;
        int z = random.method_43048(2 * horizontalRange + 1) - horizontalRange;
        return new class_2338(x, y, z);
    }

    /** Of ten candidates (null ones skipped), the best scored, as its bottom centre; null if none. */
    public static class_243 method_31543(Supplier<class_2338> candidates, ToDoubleFunction<class_2338> scorer) {
        double best = Double.NEGATIVE_INFINITY;
        class_2338 bestPos = null;
        for (int i = 0; i < 10; i++) {
            class_2338 pos = candidates.get();
            if (pos != null) {
                double score = scorer.applyAsDouble(pos);
                if (score > best) {
                    best = score;
                    bestPos = pos;
                }
            }
        }
        return bestPos == null ? null : new class_243(bestPos.method_10263() + 0.5, bestPos.method_10264(), bestPos.method_10260() + 0.5);
    }
}
