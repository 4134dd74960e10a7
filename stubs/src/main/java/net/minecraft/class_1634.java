// Stand-in for the game's vex (class_1634): a hostile mob with a life-tick countdown; discarded when it runs out.
package net.minecraft;

public class class_1634 extends class_1588 {
    private int lifeTicks;
    private boolean hasLifeTicks;

    public class_1634(class_1299<? extends class_1634> type, class_1937 world) {
        super(type, world);
    }

    /** setLifeTicks */
    public void method_7181(int lifeTicks) {
        this.hasLifeTicks = true;
        this.lifeTicks = lifeTicks;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (hasLifeTicks && !this.method_31481() && --lifeTicks <= 0) {
            this.method_31472();
        }
    }
}
