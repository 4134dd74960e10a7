// Stand-in for SQLib's data store: one SQLite table; each container is a row, columns are added as fields are first written.
package me.mrnavastar.sqlib.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Keeps each data container as one row of an SQLite table, keyed by the sqlib_id column. A lookup
 * returns the lowest id whose column equals the value, and a UUID is compared as its text. A
 * column is added, with no declared type, the first time a field is inserted or written. Reading
 * or looking up a column that does not exist gives an empty result rather than an error. Each
 * database call locks the shared connection. A write sends one UPDATE in a manual transaction that
 * rolls back on failure, and each SQLException is rethrown as IllegalStateException. Table and
 * field names may hold only letters, digits and underscores, and are double-quoted.
 */
public class DataStore {
    public static final String ID_COLUMN = "sqlib_id";
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+");

    private final Connection connection;
    private final String table;

    public DataStore(Connection connection, String table) {
        this.connection = connection;
        this.table = checkName(table);
    }

    public String getTable() {
        return table;
    }

    public Optional<DataContainer> getContainer(String field, Object value) {
        synchronized (connection) {
            try {
                return findId(field, value).map(id -> new DataContainer(this, id));
            } catch (SQLException e) {
                throw new IllegalStateException("SQLib: lookup in " + table + " failed", e);
            }
        }
    }

    /**
     * Returns the first row whose field holds the value, or a new row holding it.
     */
    public DataContainer getOrCreateContainer(String field, Object value) {
        synchronized (connection) {
            try {
                Optional<Long> existing = findId(field, value);
                if (existing.isPresent()) {
                    return new DataContainer(this, existing.get());
                }
                ensureColumn(field);
                try (PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO " + quote(table) + " (" + quote(field) + ") VALUES (?)",
                        Statement.RETURN_GENERATED_KEYS)) {
                    insert.setObject(1, toSql(value));
                    insert.executeUpdate();
                    try (ResultSet keys = insert.getGeneratedKeys()) {
                        keys.next();
                        return new DataContainer(this, keys.getLong(1));
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException("SQLib: insert into " + table + " failed", e);
            }
        }
    }

    Optional<Object> read(long id, String field) {
        synchronized (connection) {
            try {
                if (!columns().contains(field)) {
                    return Optional.empty();
                }
                try (PreparedStatement select = connection.prepareStatement(
                        "SELECT " + quote(field) + " FROM " + quote(table) + " WHERE " + ID_COLUMN + " = ?")) {
                    select.setLong(1, id);
                    try (ResultSet result = select.executeQuery()) {
                        return result.next() ? Optional.ofNullable(result.getObject(1)) : Optional.empty();
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException("SQLib: read from " + table + " failed", e);
            }
        }
    }

    /**
     * Writes all values of one row in a single SQL transaction.
     */
    void write(long id, Map<String, Object> values) {
        if (values.isEmpty()) {
            return;
        }
        synchronized (connection) {
            try {
                connection.setAutoCommit(false);
                try {
                    StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table)).append(" SET ");
                    boolean first = true;
                    for (String field : values.keySet()) {
                        ensureColumn(field);
                        sql.append(first ? "" : ", ").append(quote(field)).append(" = ?");
                        first = false;
                    }
                    sql.append(" WHERE ").append(ID_COLUMN).append(" = ?");
                    try (PreparedStatement update = connection.prepareStatement(sql.toString())) {
                        int index = 1;
                        for (Object value : values.values()) {
                            update.setObject(index++, value);
                        }
                        update.setLong(index, id);
                        update.executeUpdate();
                    }
                    connection.commit();
                } catch (SQLException e) {
                    connection.rollback();
                    throw e;
                } finally {
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("SQLib: write to " + table + " failed", e);
            }
        }
    }

    private Optional<Long> findId(String field, Object value) throws SQLException {
        if (!columns().contains(checkName(field))) {
            return Optional.empty();
        }
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT " + ID_COLUMN + " FROM " + quote(table) + " WHERE " + quote(field) + " = ? ORDER BY " + ID_COLUMN + " LIMIT 1")) {
            select.setObject(1, toSql(value));
            try (ResultSet result = select.executeQuery()) {
                return result.next() ? Optional.of(result.getLong(1)) : Optional.empty();
            }
        }
    }

    private Set<String> columns() throws SQLException {
        Set<String> columns = new HashSet<>();
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("PRAGMA table_info(" + quote(table) + ")")) {
            while (result.next()) {
                columns.add(result.getString("name"));
            }
        }
        return columns;
    }

    private void ensureColumn(String field) throws SQLException {
        if (!columns().contains(checkName(field))) {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(field));
            }
        }
    }

    /**
     * Lookup values are stored the way JavaTypes stores them (a UUID as its text).
     */
    static Object toSql(Object value) {
        return value instanceof UUID uuid ? uuid.toString() : value;
    }

    private static String checkName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("SQLib: invalid table or field name: " + name);
        }
        return name;
    }

    public static String quote(String name) {
        return "\"" + checkName(name) + "\"";
    }
}
