// Stand-in for the game's spawn reason (class_3730): why a mob was spawned.
package net.minecraft;

public enum class_3730 {
    /** NATURAL */
    field_16459,
    /** COMMAND */
    field_16462,
    /** MOB_SUMMONED */
    field_16471,
    /** SPAWN_EGG */
    field_16465,
    /** EVENT */
    field_16467
}
