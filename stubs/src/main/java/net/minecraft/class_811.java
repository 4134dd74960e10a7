// Stand-in for the game's item display context (class_811): the constants the mod names.
package net.minecraft;

public enum class_811 {
    /** NONE */
    field_4315,
    /** GROUND */
    field_4318,
    /** FIXED */
    field_4319
}
