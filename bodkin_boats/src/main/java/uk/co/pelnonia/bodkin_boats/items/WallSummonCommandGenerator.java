/*
 * An item that, when used on a block, shows its user a summon command for bodkin_boats:wall_entity
 * at that block's position. No entity is spawned.
 */
package uk.co.pelnonia.bodkin_boats.items;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public class WallSummonCommandGenerator extends class_1792 {
    public WallSummonCommandGenerator(
        class_1792.class_1793 settings
    ) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Position of the block that was clicked.
        class_2338 blockPos = context.method_8037();
        // Returns field_5811 and sends nothing when there is no player, when the hand is not
        // field_5808, or when method_8608 on the world is true.
        if (context.method_8036() == null || context.method_20287() != class_1268.field_5808 || context.method_8045().method_8608())
            return class_1269.field_5811;

        // The coordinates are joined with single spaces. A block at (10, 64, -3) gives "/summon
        // bodkin_boats:wall_entity 10 64 -3".
        context.method_8036().method_43496(
            class_2561.method_43470(
                "/summon bodkin_boats:wall_entity "
                    + blockPos.method_10263() + " "
                    + blockPos.method_10264() + " "
                    + blockPos.method_10260()
            )
        );
        return class_1269.field_21466;
    }
}
