// Stand-in for okaeri-configs' YamlSnakeYamlConfigurer: only what this project calls.
package eu.okaeri.configs.yaml.snakeyaml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

import eu.okaeri.configs.configurer.Configurer;

/** YAML in block style through snakeyaml; the header and comments become # lines. */
public class YamlSnakeYamlConfigurer extends Configurer {
    private final Yaml yaml;

    public YamlSnakeYamlConfigurer() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setProcessComments(true);
        options.setIndicatorIndent(2);
        options.setIndentWithIndicator(true);
        options.setSplitLines(false);
        this.yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> load(Reader reader) throws IOException {
        Object data = this.yaml.load(reader);
        if (data == null) return new LinkedHashMap<>();
        if (data instanceof Map<?, ?>) return (Map<String, Object>) data;
        throw new IOException("Expected a mapping at the top of the file, got " + data);
    }

    @Override
    public void write(Writer writer, List<String> header, Map<String, Object> data, Map<String, List<String>> comments) throws IOException {
        for (String line : header) writer.write(("# " + line).stripTrailing() + "\n");
        Node root = this.yaml.represent(data);
        comment(root, "", comments);
        StringWriter yaml = new StringWriter();
        this.yaml.serialize(root, yaml);
        // Blank comment lines inside a section come out indented; the spaces are dropped.
        writer.write(yaml.toString().replaceAll("(?m)^ +$", ""));
    }

    private static void comment(Node node, String path, Map<String, List<String>> comments) {
        if (!(node instanceof MappingNode mapping)) return;
        for (NodeTuple tuple : mapping.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode key)) continue;
            String keyPath = path.isEmpty() ? key.getValue() : path + "." + key.getValue();
            List<String> lines = comments.get(keyPath);
            if (lines != null) key.setBlockComments(lines.stream().map(line -> line.isEmpty()
                    ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, " " + line, CommentType.BLOCK)).toList());
            comment(tuple.getValueNode(), keyPath, comments);
        }
    }
}
