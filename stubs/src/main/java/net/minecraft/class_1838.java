// Stand-in for the game's item usage context (class_1838): who used which hand on which block in which world.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1838 {
    private final class_1937 world;
    @Nullable private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_2338 blockPos;

    public class_1838(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_2338 blockPos) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.blockPos = blockPos;
    }

    /** getBlockPos */
    public class_2338 method_8037() {
        return blockPos;
    }

    /** getPlayer */
    @Nullable
    public class_1657 method_8036() {
        return player;
    }

    /** getHand */
    public class_1268 method_20287() {
        return hand;
    }

    /** getWorld */
    public class_1937 method_8045() {
        return world;
    }

    public class_1799 getStack() {
        return stack;
    }
}
