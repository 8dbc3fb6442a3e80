/*
 * Declares event access: test the next event against an Event.ID, peek at an event, or get one.
 */
package pl.galretra.antibot.libraries.snakeyaml.parser;

import pl.galretra.antibot.libraries.snakeyaml.events.Event;

public interface Parser {
    public boolean checkEvent(Event.ID choice);

    public Event peekEvent();

    public Event getEvent();
}
