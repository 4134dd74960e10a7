// Stand-in for the game's path node type (class_7, PathNodeType): the node types the mod returns.
package net.minecraft;

public enum class_7 {
    field_22,
    field_3,
    field_12
}
