// Stand-in for the game's built buffer (class_9801): what a buffer builder ended with (mode, format, vertex count).
package net.minecraft;

public record class_9801(class_293.class_5596 drawMode, class_293 format, int vertexCount) {
}
