// Stand-in for SQLib's Java value types: FLOAT (stored as REAL) and UUID (stored as text).
package me.mrnavastar.sqlib.api.types;

public final class JavaTypes {
    public static final SQLibType<Float> FLOAT = new SQLibType<>(value -> value.doubleValue(), value -> ((Number) value).floatValue());
    public static final SQLibType<java.util.UUID> UUID = new SQLibType<>(value -> value.toString(), value -> java.util.UUID.fromString(value.toString()));

    private JavaTypes() {
    }
}
