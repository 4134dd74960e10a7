// Stand-in for the game's player move packet (class_2828, PlayerMoveC2SPacket): where the client's player on foot is, its rotation and whether it is on the ground.
package net.minecraft;

public record class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround) implements class_2596<class_3244> {
}
