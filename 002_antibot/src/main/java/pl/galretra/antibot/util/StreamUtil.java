package pl.galretra.antibot.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;

public class StreamUtil {

    public static boolean saveResource(@NotNull Path location, @NotNull String resource) {
        try (InputStream input = StreamUtil.class.getClassLoader().getResourceAsStream(resource)) {

            // A missing resource goes through the catch below, so it also returns false.
            if(input == null) {
                throw new NullPointerException("Unable to find resource.");
            }

            // Without copy options this fails when the target already exists, so an existing file
            // is left untouched and false is returned. Either way the resource is closed on leaving.
            Files.copy(input, location);
        }catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }

        return true;
    }

}
