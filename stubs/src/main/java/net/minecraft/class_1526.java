// Stand-in for the game's ender dragon phase manager (class_1526): holds its dragon and the current phase.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1526 {
    /** dragon */
    public final class_1510 field_7065;
    private class_1521 current;

    public class_1526(class_1510 dragon) {
        this.field_7065 = dragon;
        this.current = new IdlePhase();
    }

    /** getCurrent */
    public class_1521 getCurrent() {
        return current;
    }

    /**
     * Ends the current phase and begins the given one even when both have the same type, unlike
     * the game's phase manager, which changes nothing in that case.
     */
    public void setCurrent(class_1521 phase) {
        this.current.method_6854();
        this.current = phase;
        phase.method_6856();
    }

    /** The phase a dragon starts in: does nothing and has no target. */
    private static final class IdlePhase implements class_1521 {
        @Override
        public boolean method_6848() {
            return false;
        }

        @Override
        public void method_6853() {
        }

        @Override
        public void method_6855() {
        }

        @Override
        public void method_6850(class_1511 crystal, class_2338 pos, class_1282 source, @Nullable class_1657 player) {
        }

        @Override
        public void method_6856() {
        }

        @Override
        public void method_6854() {
        }

        @Override
        public float method_6846() {
            return 0.6f;
        }

        @Override
        public float method_6847() {
            return 0.7f;
        }

        @Override
        public class_1527<? extends class_1521> method_6849() {
            return class_1527.field_7078;
        }

        @Override
        @Nullable
        public class_243 method_6851() {
            return null;
        }

        @Override
        public float method_6852(class_1282 damageSource, float damage) {
            return damage;
        }
    }
}
