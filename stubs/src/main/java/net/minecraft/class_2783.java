// Stand-in for the game's effect packet (class_2783, EntityStatusEffectS2CPacket): an entity, an effect instance, whether to keep it.
package net.minecraft;

public record class_2783(int entityId, class_1293 effect, boolean keepFading) implements class_2596<Object> {
}
