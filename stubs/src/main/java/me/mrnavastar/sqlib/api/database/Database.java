// Stand-in for SQLib's database: one SQLite connection (sqlite-jdbc) whose data stores are tables.
package me.mrnavastar.sqlib.api.database;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import me.mrnavastar.sqlib.api.DataStore;

public class Database {
    private final Path file;
    private final Connection connection;

    public Database(Path file) {
        this.file = file;
        try {
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + file.toAbsolutePath());
        } catch (SQLException e) {
            throw new IllegalStateException("SQLib: cannot open " + file, e);
        }
    }

    public Path getFile() {
        return file;
    }

    /**
     * The store's table is "<modId>_<name>", created on first use with only its row id column.
     */
    public DataStore dataStore(String modId, String name) {
        String table = modId + "_" + name;
        synchronized (connection) {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + DataStore.quote(table)
                        + " (" + DataStore.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT)");
            } catch (SQLException e) {
                throw new IllegalStateException("SQLib: cannot create table " + table, e);
            }
        }
        return new DataStore(connection, table);
    }
}
