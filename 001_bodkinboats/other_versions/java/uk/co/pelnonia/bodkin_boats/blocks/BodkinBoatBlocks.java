/*
 * Registers the mod's blocks, with optional block items, under identifiers in the mod's namespace
 * as this class loads.
 */
package uk.co.pelnonia.bodkin_boats.blocks;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BodkinBoatBlocks {
    public static final class_2248 LAUNCH_PAD_BLOCK = register(
            new class_2248(class_4970.class_2251.method_9637()),
            "launch_pad",
            true
    );

    public static class_2248 register(class_2248 block, String name, boolean shouldRegisterItem) {
        // Register the block and its item.
        class_2960 id = class_2960.method_60655(BodkinBoats.MOD_ID, name);
        // With the flag set, a block item using the same identifier goes into the item registry
        // before the block itself is registered.
        if (shouldRegisterItem) {
            class_1747 blockItem = new class_1747(block, new class_1792.class_1793());
            class_2378.method_10230(class_7923.field_41178, id, blockItem);
        }
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }

    /**
     * Has no body; calling it forces this class to load, which runs the static registration of
     * LAUNCH_PAD_BLOCK.
     */
    public static void init() {

    }
}
