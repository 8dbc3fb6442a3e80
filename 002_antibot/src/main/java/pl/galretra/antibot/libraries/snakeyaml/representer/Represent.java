/*
 * Turns an arbitrary data object into a Node, one call per object.
 */
package pl.galretra.antibot.libraries.snakeyaml.representer;

import pl.galretra.antibot.libraries.snakeyaml.nodes.Node;

public interface Represent {
    public Node representData(Object data);
}
