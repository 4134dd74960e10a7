// Stand-in for the game's hostile mob (class_1588): disallowed in peaceful; builds the hostile attribute set.
package net.minecraft;

public abstract class class_1588 extends class_1314 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public boolean isDisallowedInPeaceful() {
        return true;
    }

    /** createHostileAttributes: a fresh, empty attribute builder. */
    public static class_5132.class_5133 method_26918() {
        return new class_5132.class_5133();
    }
}
