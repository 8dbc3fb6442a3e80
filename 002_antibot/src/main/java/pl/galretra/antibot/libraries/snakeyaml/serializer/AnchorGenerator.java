/*
 * Returns an anchor string for a given Node.
 */
package pl.galretra.antibot.libraries.snakeyaml.serializer;

import pl.galretra.antibot.libraries.snakeyaml.nodes.Node;

public interface AnchorGenerator {
    public String nextAnchor(Node node);
}
