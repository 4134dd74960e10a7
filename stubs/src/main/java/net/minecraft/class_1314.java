// Stand-in for the game's path-aware mob (class_1314): a home position ("position target") and path favour.
package net.minecraft;

public abstract class class_1314 extends class_1308 {
    private class_2338 positionTarget = class_2338.field_10980;
    private int positionTargetRange = -1;

    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }

    /** getPathfindingFavor: every position is as good as any other. */
    public float method_6149(class_2338 pos) {
        return 0.0f;
    }

    /** setPositionTarget */
    public void method_18408(class_2338 target, int range) {
        this.positionTarget = target;
        this.positionTargetRange = range;
    }

    /** getPositionTarget */
    public class_2338 method_18412() {
        return positionTarget;
    }

    public int getPositionTargetRange() {
        return positionTargetRange;
    }
}
