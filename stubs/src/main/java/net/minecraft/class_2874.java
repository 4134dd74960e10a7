// Stand-in for the game's dimension type (class_2874, DimensionType): the one component the mod reads (sky light).
package net.minecraft;

public record class_2874(boolean comp_648) {
    public static final class_2874 OVERWORLD = new class_2874(true);
}
