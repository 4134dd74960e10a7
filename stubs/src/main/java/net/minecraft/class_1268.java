// Stand-in for the game's hand enum (class_1268): main hand and off hand.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
