/*
 * Creates and registers the mod's items, and builds a creative tab that lists some of them with
 * several blocks from BodkinBoatBlocks. Each item field is built by register while the class's
 * static fields initialize, top to bottom. The tab is only built in that step; init must also run
 * so the tab is handed over under the id "main_creative_inventory_tab". The tab's icon and entry
 * list are lambdas, so they read TROPHY and the block fields only when the game asks for them.
 */
package uk.co.pelnonia.bodkin_boats.items;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;

public class BodkinBoatItems{
    /**
     * Each field holds whatever register returns for the new object, under an id of
     * BodkinBoats.MOD_ID plus the given path, such as "trophy".
     */
    public static final class_1792 TROPHY = register(
            new class_1792(new class_1792.class_1793()), "trophy");

    public static final class_1792 CHAMPAGNE = register(
        new ChampagneItem(new class_1792.class_1793()), "champagne"
    );

    public static final class_1792 TARGET_LOCK = register(
        new class_1792(new class_1792.class_1793()), "target_lock"
    );
    
    public static final class_1792 WALL_SUMMON_COMMAND_GENERATOR = register(
        new WallSummonCommandGenerator(new class_1792.class_1793()), "wall_summon_command_generator"
    );

    public static final class_1761 ITEM_GROUP = FabricItemGroup
            .builder()
            .method_47320(() -> new class_1799(TROPHY))
            .method_47321(class_2561.method_43471("itemGroup.bodkin_boats.items"))
            .method_47317((context, entries) -> {
                entries.method_45421(TROPHY);
                entries.method_45421(CHAMPAGNE);
                entries.method_45421(WALL_SUMMON_COMMAND_GENERATOR);
                entries.method_45421(BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.MINI_LAUNCH_PAD_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.RED_ICE_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.RED_BLUE_ICE_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.WHITE_ICE_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.BLACK_ICE_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.GREY_ICE_BLOCK.block);
                entries.method_45421(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block);

            })
            .method_47324();

    /**
     * Builds the id from MOD_ID and id, then passes id and item to class_2378.method_10230 with
     * class_7923.field_41178. Callers must use the returned object.
     */
    public static class_1792 register(class_1792 item, String id) {
        // Create the identifier for the item.
        class_2960 itemID = class_2960.method_60655(BodkinBoats.MOD_ID, id);

        // Register the item.
        class_1792 registeredItem = class_2378.method_10230(class_7923.field_41178, itemID, item);

        // Return the registered item!
        return registeredItem;
    }

    /**
     * Touching ITEM_GROUP here first forces the static fields above to initialize, so every item
     * is registered before the tab is.
     */
    public static void init() {
        class_2378.method_10230(
            class_7923.field_44687, 
            class_2960.method_60655(BodkinBoats.MOD_ID, "main_creative_inventory_tab"), 
            ITEM_GROUP
        );
    }
}
