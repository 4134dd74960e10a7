// Stand-in for the game's item entity (class_1542): a plain entity holding a stack.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    /** tick: the item falls (0.04 a tick) and lands on blocks. */
    @Override
    public void method_5773() {
        super.method_5773();
        this.fallAndMove();
    }

    public class_1799 getStack() {
        return stack;
    }

    public void setStack(class_1799 stack) {
        this.stack = stack;
    }
}
