/*
 * Package-private single-method interface whose produce call yields one Event.
 */
package pl.galretra.antibot.libraries.snakeyaml.parser;

import pl.galretra.antibot.libraries.snakeyaml.events.Event;

interface Production {
    public Event produce();
}
