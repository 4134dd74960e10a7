// Stand-in for the game's score number format (class_9022): how a score is shown as text.
package net.minecraft;

@FunctionalInterface
public interface class_9022 {
    class_2561 format(int score);
}
