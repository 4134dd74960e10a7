// Stand-in for the game's tracked data key (class_2940, TrackedData): an id and its value handler.
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2943<T> comp_2328) {
}
