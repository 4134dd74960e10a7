// Stand-in for the game's use-item packet (class_2886, PlayerInteractItemC2SPacket): the client used the item in a hand.
package net.minecraft;

public record class_2886(class_1268 hand) implements class_2596<class_3244> {
}
