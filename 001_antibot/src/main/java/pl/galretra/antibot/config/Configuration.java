/*
 * Defines the root of the plugin's YAML configuration as an Okaeri config with three nested
 * sections: settings, messages and database. Each section is stored under the key given by
 * @CustomKey. The @Header lines go at the top of the saved file, and each @Comment places its text
 * above its key, with an empty string giving a blank line.
 */
package pl.galretra.antibot.config;

import pl.galretra.antibot.config.nodes.Messages;
import pl.galretra.antibot.config.nodes.Settings;
import pl.galretra.antibot.database.DatabaseConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.OkaeriConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.Comment;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.CustomKey;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.Header;

@Header({
        " ",
        "-----------------------------------------------------------------------",
        "                              INFORMATION",
        "-----------------------------------------------------------------------",
        " ",
        " This is configuration file for AntiBot plugin, if you found any issue ",
        " contact with us through Discord. If you need help with configuration ",
        " visit https://docs.example/.",
        " ",
        "-----------------------------------------------------------------------",
        " "
})
public class Configuration extends OkaeriConfig {

    // The field initialisers hold the defaults, and loading replaces them with values read from
    // the file.
    @Comment("")
    @CustomKey("settings")
    public Settings settings = new Settings();

    @Comment("")
    @CustomKey("messages")
    public Messages messages = new Messages();

    @Comment({"", "Database configuration for persistent verification storage."})
    @CustomKey("database")
    public DatabaseConfig database = new DatabaseConfig();

}
