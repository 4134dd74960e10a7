/*
 * An item type with no behaviour beyond its settings.
 */
package uk.co.pelnonia.bodkin_boats.items;

import net.minecraft.class_1792;

public class HeadsetItem extends class_1792 {
    public HeadsetItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
