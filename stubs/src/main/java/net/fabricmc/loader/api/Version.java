// Stand-in for Fabric Loader's Version: a mod's version as written in its fabric.mod.json.
package net.fabricmc.loader.api;

public interface Version extends Comparable<Version> {
    String getFriendlyString();

    static Version of(final String text) {
        return new Version() {
            @Override
            public String getFriendlyString() {
                return text;
            }

            @Override
            public int compareTo(final Version o) {
                // Plain string order, so "1.10" sorts before "1.9", while Fabric Loader compares
                // semantic versions part by part as numbers.
                return text.compareTo(o.getFriendlyString());
            }

            @Override
            public boolean equals(final Object o) {
                return o instanceof Version v && text.equals(v.getFriendlyString());
            }

            @Override
            public int hashCode() {
                return text.hashCode();
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
