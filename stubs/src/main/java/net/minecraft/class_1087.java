// Stand-in for the game's baked model (class_1087): which block state it was made for.
package net.minecraft;

public record class_1087(class_2680 state) {
}
