// Stand-in for the game's target predicate (class_4051, TargetPredicate): a maximum distance and an optional extra test.
package net.minecraft;

import java.util.function.Predicate;

public class class_4051 {
    public static final class_4051 field_18092 = new class_4051();

    private double baseMaxDistance = -1.0;
    private Predicate<class_1309> predicate;

    public static class_4051 method_36625() { return new class_4051(); }

    public class_4051 method_18418(double distance) {
        this.baseMaxDistance = distance;
        return this;
    }

    public class_4051 method_18420(Predicate<class_1309> predicate) {
        this.predicate = predicate;
        return this;
    }

    /** Whether the target passes, seen from the tester (null for none). */
    public boolean method_18419(class_1309 tester, class_1309 target) {
        if (tester == target) {
            return false;
        }
        if (predicate != null && !predicate.test(target)) {
            return false;
        }
        if (tester != null && baseMaxDistance > 0.0) {
            return tester.method_19538().method_1025(target.method_19538()) <= baseMaxDistance * baseMaxDistance;
        }
        return true;
    }

    double maxDistance() { return baseMaxDistance; }
}
