package uk.co.pelnonia.bodkin_boats.items;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BodkinBoatItems {
    public static final class_1792 TROPHY = register(new class_1792(new class_1792.class_1793()), "trophy");

    public static final class_1792 CHAMPAGNE = register(new ChampagneItem(new class_1792.class_1793()), "champagne");

    public static class_1792 register(class_1792 item, String id) {
        // Create the identifier for the item.
        class_2960 itemID = class_2960.method_60655(BodkinBoats.MOD_ID, id);

        // Register the item.
        return class_2378.method_10230(class_7923.field_41178, itemID, item);
    }

    // We need this empty method so the class is loaded.
    public static void init() {

    }
}
