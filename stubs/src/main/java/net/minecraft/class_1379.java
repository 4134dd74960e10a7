// Stand-in for the game's wander-around goal (class_1379): now and then (1 in 120 ticks) picks a wander target (up to subclasses) and walks its mob there in a straight horizontal line.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1379 extends class_1352 {
    /** Blocks a tick the mob walks at speed 1. */
    private static final double WALK = 0.3;
    /** mob */
    protected final class_1314 field_6566;
    protected final double speed;
    @Nullable private class_243 target;

    public class_1379(class_1314 mob, double speed) {
        this.field_6566 = mob;
        this.speed = speed;
    }

    /** getWanderTarget: none by default. */
    @Nullable
    protected class_243 method_6302() {
        return null;
    }

    @Override
    public boolean method_6264() {
        if (field_6566.method_5782() || field_6566.method_59922().method_43048(120) != 0) {
            return false;
        }
        target = this.method_6302();
        return target != null;
    }

    /** Goes on until the mob stands at the target or something rides it. */
    @Override
    public boolean method_6266() {
        return target != null && !field_6566.method_5782() && this.way().method_1027() > 1.0E-4;
    }

    /** Sets the mob's horizontal velocity to this tick's step towards the target. */
    @Override
    public void method_6268() {
        class_243 way = this.way();
        double step = WALK * speed;
        class_243 move = way.method_1033() <= step ? way : way.method_1029().method_1021(step);
        field_6566.method_18800(move.field_1352, field_6566.method_18798().field_1351, move.field_1350);
    }

    private class_243 way() {
        return new class_243(target.field_1352 - field_6566.method_23317(), 0.0, target.field_1350 - field_6566.method_23321());
    }

    @Override
    public void method_6270() {
        field_6566.method_18800(0.0, field_6566.method_18798().field_1351, 0.0);
        target = null;
    }
}
