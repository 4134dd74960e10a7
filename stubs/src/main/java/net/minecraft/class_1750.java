// Stand-in for the game's item placement context (class_1750): a usage context plus the placing player's horizontal facing.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1750 extends class_1838 {
    private final class_2350 horizontalFacing;

    public class_1750(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_2338 blockPos, class_2350 horizontalFacing) {
        super(world, player, hand, stack, blockPos);
        this.horizontalFacing = horizontalFacing;
    }

    /** getHorizontalPlayerFacing */
    public class_2350 method_8042() {
        return horizontalFacing;
    }
}
