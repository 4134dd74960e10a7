// Stand-in for the SQLib mod's entry point: one SQLite database in the run folder (system property bodkin.runDir, else the working dir).
package me.mrnavastar.sqlib;

import java.nio.file.Path;

import me.mrnavastar.sqlib.api.database.Database;
import me.mrnavastar.sqlib.impl.config.Config;

public final class SQLib {
    public static final String DATABASE_FILE = "sqlib.db";

    private static Database database = null;

    private SQLib() {
    }

    /**
     * Opens the database on first use, after the local config has been validated.
     */
    public static synchronized Database getDatabase() {
        if (database == null) {
            Config.Local local = new Config.Local();
            local.directory = System.getProperty("bodkin.runDir", System.getProperty("user.dir"));
            if (!local.validate()) {
                throw new IllegalStateException("SQLib: invalid local database directory: " + local.directory);
            }
            database = new Database(Path.of(local.directory, DATABASE_FILE));
        }
        return database;
    }
}
