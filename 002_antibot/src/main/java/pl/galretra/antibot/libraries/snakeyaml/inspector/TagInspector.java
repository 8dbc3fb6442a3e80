/*
 * Lets a caller decide whether a YAML global tag may be accepted.
 */
package pl.galretra.antibot.libraries.snakeyaml.inspector;

import pl.galretra.antibot.libraries.snakeyaml.nodes.Tag;

public interface TagInspector {
    public boolean isGlobalTagAllowed(Tag tag);
}
