/*
 * Owns the pooled ORMLite connection source for an H2 file database and hands out DAOs built on
 * it. connect must run before getDao; until then connectionSource returns null. close may run at
 * any time.
 */
package pl.galretra.antibot.database;

import java.io.File;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import pl.galretra.antibot.libs.com.j256.ormlite.dao.Dao;
import pl.galretra.antibot.libs.com.j256.ormlite.dao.DaoManager;
import pl.galretra.antibot.libs.com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import pl.galretra.antibot.libs.com.j256.ormlite.support.ConnectionSource;

/**
 * Opens the H2 file database in the plugin's data folder through ORMLite.
 */
public class DatabaseManager {

    private final Logger logger;
    private final File dataDirectory;
    private final DatabaseConfig config;

    private JdbcPooledConnectionSource connectionSource;

    public DatabaseManager(@NotNull Logger logger, @NotNull File dataDirectory, @NotNull DatabaseConfig config) {
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        this.config = config;
    }

    public void connect() {
        try {
            // The plugin has its own class loader: loading the driver from it registers H2 with
            // DriverManager where ORMLite, loaded by the same loader, can see it.
            Class.forName("org.h2.Driver", true, this.getClass().getClassLoader());
            // With the data folder plugins/antibot and the default file name database, the URL is
            // jdbc:h2:file: followed by the absolute path of plugins/antibot/database, so it does
            // not depend on the working directory.
            String url = "jdbc:h2:file:" + new File(this.dataDirectory, this.config.fileName).getAbsolutePath();
            this.connectionSource = new JdbcPooledConnectionSource(url);
            // This caps how many idle connections the pool keeps open, using the pool-size
            // setting.
            this.connectionSource.setMaxConnectionsFree(this.config.poolSize);
        } catch (ClassNotFoundException | SQLException e) {
            throw new DatabaseException("Failed to connect to the database", e);
        }
    }

    public void close() {
        try {
            // The null check lets close run even when connect never ran or failed.
            if (this.connectionSource != null) {
                this.connectionSource.close();
            }
        } catch (Exception e) {
            // Close failures are logged rather than thrown, so shutdown carries on.
            this.logger.error("Failed to close the database", e);
        }
    }

    public <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
        try {
            return DaoManager.createDao(this.connectionSource, clazz);
        } catch (SQLException e) {
            throw new DatabaseException("Failed to create DAO for " + clazz.getSimpleName(), e);
        }
    }

    public ConnectionSource connectionSource() {
        return this.connectionSource;
    }

}
