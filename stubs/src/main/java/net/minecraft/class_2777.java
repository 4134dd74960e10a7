// Stand-in for the game's entity position packet (class_2777, EntityPositionS2CPacket).
package net.minecraft;

public record class_2777(int method_11916, double x, double y, double z, float yaw, float pitch) implements class_2596<Object> {
}
