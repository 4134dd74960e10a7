// Stand-in for the game's tag key (class_6862, TagKey): an id and the set of values tagged with it.
package net.minecraft;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_6862<T> {
    private final class_2960 id;
    private final Set<T> values = ConcurrentHashMap.newKeySet();

    public class_6862(class_2960 id) {
        this.id = id;
    }

    public class_2960 comp_327() { return id; }

    /** Tags a value (tags start empty; the host or a test fills them). */
    public class_6862<T> add(T value) {
        values.add(value);
        return this;
    }

    public boolean contains(T value) { return values.contains(value); }

    public Set<T> values() { return Collections.unmodifiableSet(values); }

    @Override
    public String toString() { return "TagKey[" + id + "]"; }
}
