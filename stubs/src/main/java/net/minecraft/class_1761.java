// Stand-in for the game's item group (class_1761): display name, icon and the entries its collector adds.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_1761.class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_1761.class_7914 entryCollector) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }

    public class_1799 getIcon() {
        return iconSupplier.get();
    }

    /** Runs the entry collector and returns what it added (items and blocks), in order. */
    public List<Object> getEntries() {
        List<Object> entries = new ArrayList<>();
        entryCollector.accept(new class_1761.class_8128(), new class_1761.class_7704() {
            @Override
            public void method_45421(class_1792 item) {
                entries.add(item);
            }

            @Override
            public void method_45421(class_2248 block) {
                entries.add(block);
            }
        });
        return Collections.unmodifiableList(entries);
    }

    /** Item group builder. */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_30163("");
        private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
        private class_1761.class_7914 entryCollector = (context, entries) -> { };

        public class_7913() {
        }

        /** icon */
        public class_1761.class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        /** displayName */
        public class_1761.class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        /** entries */
        public class_1761.class_7913 method_47317(class_1761.class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(displayName, iconSupplier, entryCollector);
        }
    }

    /** Adds a group's entries. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_1761.class_8128 displayContext, class_1761.class_7704 entries);
    }

    /** Where entries are added. */
    public interface class_7704 {
        /** add */
        void method_45421(class_1792 item);

        /** add */
        void method_45421(class_2248 block);
    }

    /** Display context handed to the entry collector (nothing in it is modelled). */
    public static final class class_8128 {
    }
}
