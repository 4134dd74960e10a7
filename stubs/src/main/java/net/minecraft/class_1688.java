// Stand-in for the game's minecart (class_1688): a vehicle that can show a block inside it.
package net.minecraft;

public class class_1688 extends class_8836 {
    private class_2680 containedBlock;

    public class_1688(class_1299<? extends class_1688> type, class_1937 world) {
        super(type, world);
    }

    /** getContainedBlock: air unless a block was put in. */
    public class_2680 method_7519() {
        if (containedBlock == null) {
            containedBlock = class_2246.field_10124.method_9564();
        }
        return containedBlock;
    }

    public void setContainedBlock(class_2680 state) {
        this.containedBlock = state;
    }
}
