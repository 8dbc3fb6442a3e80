/*
 * Creates Okaeri config objects that are bound to YAML files inside one directory.
 */
package pl.galretra.antibot.config;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.config.serdes.PluginSerdes;
import pl.galretra.antibot.libs.eu.okaeri.configs.ConfigManager;
import pl.galretra.antibot.libs.eu.okaeri.configs.OkaeriConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.yaml.snakeyaml.YamlSnakeYamlConfigurer;

public record ConfigurationFactory(@NotNull Path directory) {

    /**
     * @param clazz Configuration class.
     * @param file File.
     */
    @NotNull
    public <CONFIG extends OkaeriConfig> CONFIG produce(@NotNull Class<CONFIG> clazz, @NotNull String file) {
        // Resolves the name against the directory, so "config.yml" maps to directory/config.yml,
        // then delegates to the File overload.
        return this.produce(clazz, this.directory.resolve(file).toFile());
    }

    /**
     * @param clazz Configuration class.
     * @param file File.
     */
    @NotNull
    public <CONFIG extends OkaeriConfig> CONFIG produce(@NotNull Class<CONFIG> clazz, @NotNull File file) {
        return ConfigManager.create(clazz, (initializer -> {
            // The YAML configurer and the plugin serializers must be registered before any save or
            // load, or custom types cannot be written or read.
            initializer.withConfigurer(new YamlSnakeYamlConfigurer(), new PluginSerdes());
            initializer.withBindFile(file);
            initializer.withRemoveOrphans(true);
            // Writes the file from the field defaults only when it does not exist yet, so a first
            // start leaves a complete file on disk.
            initializer.saveDefaults();
            // The true argument saves the loaded config again. With orphan removal on, that
            // rewrite drops keys the class does not declare and adds any new ones with their
            // defaults.
            initializer.load(true);
        }));
    }

}
