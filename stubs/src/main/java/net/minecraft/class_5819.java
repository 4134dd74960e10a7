// Stand-in for the game's random source (class_5819, Random): backed by java.util.Random.
package net.minecraft;

import java.util.Random;

/**
 * Unlike the game, where this is an interface, this stub is a class that forwards each call to
 * java.util.Random.
 */
public class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        this.random = new Random(seed);
    }

    public class_5819() {
        this.random = new Random();
    }

    public static class_5819 method_43047() { return new class_5819(); }

    public int method_43048(int bound) { return random.nextInt(bound); }
    public boolean method_43056() { return random.nextBoolean(); }
    public float method_43057() { return random.nextFloat(); }
    public double method_43058() { return random.nextDouble(); }
}
