/*
 * Tag inspector that rejects every global tag, whatever tag it is given.
 */
package pl.galretra.antibot.libraries.snakeyaml.inspector;

import pl.galretra.antibot.libraries.snakeyaml.nodes.Tag;

public final class UnTrustedTagInspector
implements TagInspector {
    @Override
    public boolean isGlobalTagAllowed(Tag tag) {
        return false;
    }
}
