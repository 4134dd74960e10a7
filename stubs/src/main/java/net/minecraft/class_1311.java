// Stand-in for the game's spawn group enum (class_1311): the group the mod's entity types use.
package net.minecraft;

public enum class_1311 {
    /** misc */
    field_17715
}
