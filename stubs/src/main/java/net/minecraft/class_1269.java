// Stand-in for the game's action result (class_1269): the outcomes an item use can report.
package net.minecraft;

public enum class_1269 {
    /** success */
    field_5812,
    /** consume */
    field_21466,
    /** pass */
    field_5811
}
