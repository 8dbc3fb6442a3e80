// Stand-in for okaeri-configs' ConfigManager: only what this project calls.
package eu.okaeri.configs;

import java.util.function.Consumer;

public final class ConfigManager {

    private ConfigManager() {
    }

    /** Builds the config through its no-argument constructor and hands it to the initializer. */
    public static <T extends OkaeriConfig> T create(Class<T> clazz, Consumer<T> initializer) {
        T config;
        try {
            config = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), exception);
        }
        initializer.accept(config);
        return config;
    }
}
