// Stand-in for the game's tickable sound instance (class_1117): a sound the manager ticks until it says it is done.
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** isDone */
    boolean method_4793();

    /** tick */
    void method_16896();
}
