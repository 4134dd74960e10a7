/*
 * Builds the attribute set for the mod's zombie. It starts from class_1588.method_26918 and sets
 * field_23717 to 100.0, field_23719 to 0.23, field_23721 to 3.0, field_23724 to 2.0 and
 * field_23727 to 0.
 */
package uk.co.pelnonia.bodkin_boats.entities.zombie;

import net.minecraft.class_1588;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class ZombieLogic {
    public static class_5132.class_5133 createZombieAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23717, 100.0)
                .method_26868(class_5134.field_23719, 0.23f)
                .method_26868(class_5134.field_23721, 3.0)
                .method_26868(class_5134.field_23724, 2.0)
                .method_26868(class_5134.field_23727, 0);
    }
}
