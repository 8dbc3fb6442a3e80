/*
 * YAMLException subtype that carries only a message; its fixed serialVersionUID pins the
 * serialized class version.
 */
package pl.galretra.antibot.libraries.snakeyaml.serializer;

import pl.galretra.antibot.libraries.snakeyaml.error.YAMLException;

public class SerializerException
extends YAMLException {
    private static final long serialVersionUID = 2632638197498912433L;

    public SerializerException(String message) {
        super(message);
    }
}
