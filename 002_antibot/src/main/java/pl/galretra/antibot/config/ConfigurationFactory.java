/*
 * Creates OkaeriConfig instances bound to YAML files under the record's directory. The String
 * overload resolves the file name against path and delegates to the File overload. That overload
 * installs the SnakeYAML configurer together with the plugin's serializers, binds the file, writes
 * defaults and loads it.
 */
package pl.galretra.antibot.config;

import java.io.File;
import java.nio.file.Path;

import pl.galretra.antibot.config.serdes.PluginSerdes;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.libraries.okaeri_configs.ConfigManager;
import pl.galretra.antibot.libraries.okaeri_configs.OkaeriConfig;
import pl.galretra.antibot.libraries.okaeri_configs.yaml.snakeyaml.YamlSnakeYamlConfigurer;

public record ConfigurationFactory(
        @NotNull Path path
)
{

    public <T extends OkaeriConfig> T produce(Class<T> clazz, String file)
    {
        return this.produce(
                clazz,
                new File(
                        this.path.toFile(),
                        file
                )
        );
    }

    public <T extends OkaeriConfig> T produce(Class<T> clazz, File file)
    {
        // saveDefaults runs before load, so on a first run the file is created holding every
        // field's default value, and load then reads it back into the new instance.
        return ConfigManager.create(
                clazz,
                initializer -> initializer
                        .withConfigurer(new YamlSnakeYamlConfigurer(), new PluginSerdes())
                        .withBindFile(file)
                        .saveDefaults()
                        .load(true)
        );
    }

}
