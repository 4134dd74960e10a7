/*
 * Registers the mod's items and its creative inventory tab. Each static item field is built and
 * registered through register as the class initialises, in field order. ITEM_GROUP is built after
 * every item field, so its icon and entry lambdas see registered items. Its entries also pull
 * block items from BodkinBoatBlocks. The group itself is only added to its registry when init is
 * called.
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

public class BodkinBoatItems {
    public static final class_1792 TROPHY = register(
        new class_1792(new class_1792.class_1793()),
        "trophy"
    );

    public static final class_1792 CHAMPAGNE = register(
        new ChampagneItem(new class_1792.class_1793()),
        "champagne"
    );

    public static final class_1792 TARGET_LOCK = register(
        new class_1792(new class_1792.class_1793()),
        "target_lock"
    );

    public static final class_1792 WALL_SUMMON_COMMAND_GENERATOR = register(
        new WallSummonCommandGenerator(new class_1792.class_1793()),
        "wall_summon_command_generator"
    );

    /**
     * Stack size is limited to one, unlike the other items here.
     */
    public static final class_1792 HEADSET = register(
        new HeadsetItem(new class_1792.class_1793().method_7889(1)),
        "headset"
    );

    /**
     * The icon is a trophy stack and the title is a translation key. The entries lambda runs when
     * the tab's contents are built, not here, so the block fields it reads must be initialised by
     * then. TARGET_LOCK is registered but is not listed among the entries.
     */
    public static final class_1761 ITEM_GROUP = FabricItemGroup.builder()
        .method_47320(() -> new class_1799(BodkinBoatItems.TROPHY))
        .method_47321(class_2561.method_43471("itemGroup.bodkin_boats.items"))
        .method_47317((context, entries) -> {
            entries.method_45421(BodkinBoatItems.TROPHY);
            entries.method_45421(BodkinBoatItems.CHAMPAGNE);
            entries.method_45421(BodkinBoatItems.WALL_SUMMON_COMMAND_GENERATOR);
            entries.method_45421(BodkinBoatItems.HEADSET);
            entries.method_45421(BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.MINI_LAUNCH_PAD_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.RED_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.RED_BLUE_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.WHITE_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.BLACK_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.GREY_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.WOODEN_ICE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.PIPE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.CRACKED_PIPE_BLOCK.block);
            entries.method_45421(BodkinBoatBlocks.INVISIBLE_BLUE_ICE.block);
            entries.method_45421(BodkinBoatBlocks.MIC_BLOCK.block);
        }).method_47324();

    /**
     * Builds an identifier in the mod's namespace from id, registers the item in the item registry
     * and returns what the registry call returns. Each static field therefore holds the registered
     * instance, and every id must be distinct within the namespace.
     */
    public static class_1792 register(class_1792 item, String id) {
        class_2960 itemID = class_2960.method_60655(BodkinBoats.MOD_ID, id);
        return class_2378.method_10230(class_7923.field_41178, itemID, item);
    }

    /**
     * Referencing ITEM_GROUP here forces the class to initialise first, so every item field is
     * registered before the tab is registered under the "main_creative_inventory_tab" id.
     */
    public static void init(){
        class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655(BodkinBoats.MOD_ID, "main_creative_inventory_tab"),
            ITEM_GROUP
        );
    }
}
