// Stand-in for the game's movement type enum (class_1313): who caused a move.
package net.minecraft;

public enum class_1313 {
    field_6308,
    field_6305,
    field_6309,
    field_6310
}
