// Stand-in for SQLib's value type: how one Java type is stored in and read back from a column.
package me.mrnavastar.sqlib.api.types;

import java.util.function.Function;

public final class SQLibType<T> {
    private final Function<T, Object> toSql;
    private final Function<Object, T> fromSql;

    public SQLibType(Function<T, Object> toSql, Function<Object, T> fromSql) {
        this.toSql = toSql;
        this.fromSql = fromSql;
    }

    public Object toSql(T value) {
        return value == null ? null : toSql.apply(value);
    }

    public T fromSql(Object value) {
        return value == null ? null : fromSql.apply(value);
    }
}
