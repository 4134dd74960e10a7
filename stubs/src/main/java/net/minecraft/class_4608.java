// Stand-in for the game's overlay texture (class_4608): the default overlay value.
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV */
    public static final int field_21444 = 10 << 16;
}
