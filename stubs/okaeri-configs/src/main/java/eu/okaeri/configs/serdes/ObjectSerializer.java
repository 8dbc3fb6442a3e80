// Stand-in for okaeri-configs' ObjectSerializer: only what this project calls.
package eu.okaeri.configs.serdes;

/** Writes a value of a type the core does not know as a section of keys or as one scalar, and reads it back. */
public interface ObjectSerializer<T> {
    boolean supports(Class<?> type);

    void serialize(T object, SerializationData data, GenericsDeclaration generics);

    T deserialize(DeserializationData data, GenericsDeclaration generics);
}
