/*
 * Creates and registers the mod's blocks when the class first loads, and keeps each block paired
 * with its item in a public BlockAndBlockItem constant. Each static field passes a new class_2248
 * to register. That method builds an id under BodkinBoats.MOD_ID from the given name, registers an
 * item wrapping the block, then registers the block under the same id. All fields use that same
 * path and only their settings differ, so adding a block means adding one more field here.
 */
package uk.co.pelnonia.bodkin_boats.blocks;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BodkinBoatBlocks {
    /**
     * The two pad blocks take the default settings from method_9637 with nothing chained, so their
     * registered names are the only thing that tells them apart.
     */
    public static final BlockAndBlockItem LAUNCH_PAD_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637()), "launch_pad");
    public static final BlockAndBlockItem MINI_LAUNCH_PAD_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637()), "mini_launch_pad");


    /**
     * The ice blocks all chain method_9632(0.5F) and class_2498.field_11537. They differ only in
     * their class_3620 constant and their method_9628 value, which runs from 0.9F for grey_ice up
     * to 1 for orange_ice.
     */
    public static final BlockAndBlockItem RED_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_16002).method_9628(0.98F).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "red_ice");
    public static final BlockAndBlockItem RED_BLUE_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_16012).method_9628(0.989F).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "red_blue_ice");
    public static final BlockAndBlockItem WHITE_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_16022).method_9628(0.98F).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "white_ice");
    public static final BlockAndBlockItem BLACK_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_16009).method_9628(0.999F).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "black_ice");
    public static final BlockAndBlockItem GREY_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_15978).method_9628(0.9F).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "grey_ice");
    public static final BlockAndBlockItem ORANGE_ICE_BLOCK = register(new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637().method_31710(net.minecraft.class_3620.field_15987).method_9628(1).method_9632(0.5F).method_9626(net.minecraft.class_2498.field_11537)), "orange_ice");


    /**
     * Returns a pair holding the block as returned by method_10230 on field_41175, together with
     * the item object built here. Each call adds two registry entries, so each name must be
     * unused.
     */
    public static BlockAndBlockItem register(net.minecraft.class_2248 block, String name) {
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655(BodkinBoats.MOD_ID, name);
        net.minecraft.class_1747 blockItem = new net.minecraft.class_1747(block, new net.minecraft.class_1792.class_1793());

        // The item goes into field_41178 before the block goes into field_41175, and both use one
        // id. For example, the name "red_ice" gives the path red_ice in the MOD_ID namespace for
        // both entries.
        net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41178, id, blockItem);
        net.minecraft.class_2248 registeredBlock = net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41175, id, block);

        return new BlockAndBlockItem(registeredBlock, blockItem);
    }

    /**
     * The body is empty. Calling it only makes the JVM initialise the class, which runs every
     * static field initialiser above and with them all the registrations.
     */
    public static void init() {

    }
}
