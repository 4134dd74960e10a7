// Stand-in for the game's use-on-block packet (class_2885, PlayerInteractBlockC2SPacket): the client used a hand on the block at a position.
package net.minecraft;

public record class_2885(class_1268 hand, class_2338 pos) implements class_2596<class_3244> {
}
