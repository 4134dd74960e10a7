// Stand-in for the game's player input packet (class_2851, PlayerInputC2SPacket): the riding player's jump and sneak keys.
package net.minecraft;

public record class_2851(boolean jumping, boolean sneaking) implements class_2596<class_3244> {
}
