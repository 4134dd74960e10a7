// Stand-in for the game's equipment slot enum (class_1304): the main-hand slot the mod fills.
package net.minecraft;

public enum class_1304 {
    /** main hand */
    field_6173
}
