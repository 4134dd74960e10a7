// Stand-in for the game's blocks (class_2246, Blocks): the vanilla blocks the mod names, registered under their game ids where the mod's use tells them (air, ice kinds, slime, glass), else under their field names; and the flat world's floor blocks.
package net.minecraft;

public final class class_2246 {
    private class_2246() {
    }

    private static class_2248 register(String path, class_4970.class_2251 settings) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(path), new class_2248(settings));
    }

    public static final class_2248 field_10124 = register("air", class_4970.class_2251.method_9637().air());
    /** Water, the one block whose fluid state is not empty (not named by the mod; for the host and tests). */
    public static final class_2248 WATER = register("water", class_4970.class_2251.method_9637().method_22488().method_9634());
    /** The flat world's layers where nothing was placed (not named by the mod; for the host): see class_1937. */
    public static final class_2248 GRASS_BLOCK = register("grass_block", class_4970.class_2251.method_9637());
    public static final class_2248 DIRT = register("dirt", class_4970.class_2251.method_9637());
    public static final class_2248 BEDROCK = register("bedrock", class_4970.class_2251.method_9637());
    /**
     * This block and each other one registered under a block.field_ name gets that id in this
     * stub, while the game registers every one of its blocks under the block's own vanilla name,
     * so any id read back from the registry differs from the game's.
     */
    public static final class_2248 field_10011 = register("block.field_10011", class_4970.class_2251.method_9637());
    public static final class_2248 field_10025 = register("block.field_10025", class_4970.class_2251.method_9637());
    public static final class_2248 field_10030 = register("slime_block", class_4970.class_2251.method_9637().method_9628(0.8f));
    public static final class_2248 field_10033 = register("glass", class_4970.class_2251.method_9637().method_22488());
    public static final class_2248 field_10035 = register("block.field_10035", class_4970.class_2251.method_9637());
    public static final class_2248 field_10167 = register("block.field_10167", class_4970.class_2251.method_9637());
    public static final class_2248 field_10201 = register("block.field_10201", class_4970.class_2251.method_9637());
    public static final class_2248 field_10225 = register("packed_ice", class_4970.class_2251.method_9637().method_9628(0.98f));
    public static final class_2248 field_10242 = register("block.field_10242", class_4970.class_2251.method_9637());
    public static final class_2248 field_10295 = register("ice", class_4970.class_2251.method_9637().method_9628(0.98f).method_22488());
    public static final class_2248 field_10335 = register("block.field_10335", class_4970.class_2251.method_9637());
    public static final class_2248 field_10367 = register("block.field_10367", class_4970.class_2251.method_9637());
    public static final class_2248 field_10384 = register("blue_ice", class_4970.class_2251.method_9637().method_9628(0.989f));
    public static final class_2248 field_10416 = register("block.field_10416", class_4970.class_2251.method_9637());
    public static final class_2248 field_10421 = register("block.field_10421", class_4970.class_2251.method_9637());
    public static final class_2248 field_10425 = register("block.field_10425", class_4970.class_2251.method_9637());
    public static final class_2248 field_10458 = register("block.field_10458", class_4970.class_2251.method_9637());
    public static final class_2248 field_10471 = register("block.field_10471", class_4970.class_2251.method_9637());
    public static final class_2248 field_10477 = register("block.field_10477", class_4970.class_2251.method_9637());
    public static final class_2248 field_10499 = register("block.field_10499", class_4970.class_2251.method_9637());
    public static final class_2248 field_10503 = register("block.field_10503", class_4970.class_2251.method_9637());
    public static final class_2248 field_10539 = register("block.field_10539", class_4970.class_2251.method_9637());
    public static final class_2248 field_10546 = register("block.field_10546", class_4970.class_2251.method_9637());
    public static final class_2248 field_10589 = register("block.field_10589", class_4970.class_2251.method_9637());
    public static final class_2248 field_31037 = register("block.field_31037", class_4970.class_2251.method_9637());
    public static final class_2248 field_33510 = register("block.field_33510", class_4970.class_2251.method_9637());
    public static final class_2248 field_9988 = register("block.field_9988", class_4970.class_2251.method_9637());
}
