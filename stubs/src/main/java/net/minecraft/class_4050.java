// Stand-in for the game's entity pose (class_4050): the poses an entity's size is asked for.
package net.minecraft;

public enum class_4050 {
    /** STANDING */
    field_18076,
    /** FALL_FLYING */
    field_18077,
    /** SLEEPING */
    field_18078,
    /** SWIMMING */
    field_18079,
    /** CROUCHING */
    field_18081
}
