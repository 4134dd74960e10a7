// Stand-in for the game's title packet (class_5904, TitleS2CPacket): the title text.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596<Object> {
}
