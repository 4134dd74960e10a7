// Stand-in for the game's item stack (class_1799): an item, a count and the stack's own components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    /** The empty stack. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    @Nullable private final class_1792 item;
    /** A block the stack was made from directly (blocks have no item of their own here). */
    @Nullable private final class_2248 block;
    private int count;
    private final Map<String, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(@Nullable class_1792 item, int count) {
        this.item = item;
        this.block = null;
        this.count = count;
    }

    public class_1799(class_2248 block) {
        this.item = null;
        this.block = block;
        this.count = 1;
    }

    @Nullable
    public class_2248 getBlock() {
        return block;
    }

    @Nullable
    public class_1792 getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** isEmpty: no item or block, the air item (field_8162), or a count of 0. */
    public boolean method_7960() {
        return (item == null && block == null) || item == class_1802.field_8162 || count <= 0;
    }

    /** applyComponentsFrom: copies the components onto this stack. */
    public void method_57365(Map<String, Object> components) {
        this.components.putAll(components);
    }

    /** The stack's components over the item's defaults. */
    public Map<String, Object> getComponents() {
        Map<String, Object> all = new LinkedHashMap<>();
        if (item != null) {
            all.putAll(item.method_57347());
        }
        all.putAll(components);
        return all;
    }

    @Override
    public String toString() {
        return count + " " + (item != null ? item : block);
    }
}
