// Stand-in for the game's entity velocity packet (class_2743, EntityVelocityUpdateS2CPacket).
package net.minecraft;

public record class_2743(int method_11818, double velocityX, double velocityY, double velocityZ) implements class_2596<Object> {
}
