// Stand-in for okaeri-configs' Configurer: only what this project calls.
package eu.okaeri.configs.configurer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/** Reads and writes the file format. Comments are keyed by the dotted path of the key they stand above. */
public abstract class Configurer {

    public abstract Map<String, Object> load(Reader reader) throws IOException;

    public abstract void write(Writer writer, List<String> header, Map<String, Object> data, Map<String, List<String>> comments) throws IOException;
}
