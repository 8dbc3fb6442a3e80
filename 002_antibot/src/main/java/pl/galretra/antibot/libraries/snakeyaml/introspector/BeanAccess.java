/*
 * Enumerates three access choices, DEFAULT, FIELD and PROPERTY, as a plain constant set.
 */
package pl.galretra.antibot.libraries.snakeyaml.introspector;

public enum BeanAccess {
    DEFAULT,
    FIELD,
    PROPERTY;

}
