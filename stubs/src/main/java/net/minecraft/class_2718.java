// Stand-in for the game's remove-effect packet (class_2718, RemoveEntityStatusEffectS2CPacket).
package net.minecraft;

public record class_2718(int entityId, class_6880<class_1291> effect) implements class_2596<Object> {
}
