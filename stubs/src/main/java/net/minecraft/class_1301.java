// Stand-in for the game's entity predicates (class_1301): the filters the mod passes to entity queries.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1301 {
    /** VALID_ENTITY: entities still alive in the world */
    public static final Predicate<class_1297> field_6155 = class_1297::method_5805;

    private class_1301() {
    }
}
