// Stand-in for SQLib's data container: one row of a data store, read by field and written through transactions.
package me.mrnavastar.sqlib.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import me.mrnavastar.sqlib.api.types.SQLibType;

public class DataContainer {
    private final DataStore store;
    private final long id;

    DataContainer(DataStore store, long id) {
        this.store = store;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public <T> Optional<T> get(SQLibType<T> type, String field) {
        return store.read(id, field).map(type::fromSql);
    }

    public Transaction transaction() {
        return new Transaction();
    }

    /**
     * Collects values and writes them together on commit.
     */
    public class Transaction {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public <T> Transaction put(SQLibType<T> type, String field, T value) {
            values.put(field, type.toSql(value));
            return this;
        }

        public void commit() {
            store.write(id, values);
            values.clear();
        }
    }
}
