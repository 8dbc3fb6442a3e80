/*
 * Loads a text resource bundled in the plugin jar through its own class loader, so callers get
 * either a String or an unchecked exception.
 */
package pl.galretra.antibot.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class ResourceUtil {

    /**
     * Reads a resource of the plugin's own jar as UTF-8 text. A missing resource throws
     * IllegalStateException naming it.
     */
    @NotNull
    public static String readResource(@NotNull String name) {
        // Class-loader lookup takes names relative to the jar root without a leading slash, e.g.
        // config.yml; try-with-resources closes the stream.
        try (InputStream input = ResourceUtil.class.getClassLoader().getResourceAsStream(name)) {
            if (input == null) throw new IllegalStateException("Resource '" + name + "' not found.");
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (@NotNull IOException exception) {
            throw new UncheckedIOException("Unable to read resource '" + name + "'.", exception);
        }
    }
}
