package pl.galretra.antibot.database;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.libs.eu.okaeri.configs.OkaeriConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.Comment;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.CustomKey;

/**
 * Written under the "database" section.
 */
public class DatabaseConfig extends OkaeriConfig {

    /**
     * H2 adds ".mv.db" to this name; the file is created inside the plugin's data folder.
     */
    @CustomKey("file-name")
    @Comment({"", "Name of the H2 database file in the plugin folder."})
    @NotNull
    public String fileName = "database";

    /**
     * Ten connections by default; the database worker pool gets half of it, at least 2 threads.
     */
    @CustomKey("pool-size")
    @Comment({"", "How many database connections are kept open."})
    @NotNull
    public Integer poolSize = 10;

}
