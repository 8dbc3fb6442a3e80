// Stand-in for okaeri-configs' DeserializationData: only what this project calls.
package eu.okaeri.configs.serdes;

import java.util.Map;

/** What a serializer reads: the loaded value at path, a section of keys or one scalar. */
public final class DeserializationData {
    private final SerdesRegistry registry;
    private final Object raw;
    private final String path;

    DeserializationData(SerdesRegistry registry, Object raw, String path) {
        this.registry = registry;
        this.raw = raw;
        this.path = path;
    }

    public boolean containsKey(String key) {
        return this.section().containsKey(key);
    }

    /** The value at key read into type, or null when the key is absent. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        return (T) this.registry.deserialize(this.section().get(key), GenericsDeclaration.of(type), this.path + "." + key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) this.registry.deserialize(this.raw, GenericsDeclaration.of(type), this.path);
    }

    private Map<?, ?> section() {
        if (this.raw instanceof Map<?, ?> map) return map;
        throw new IllegalArgumentException(this.path + ": expected a section of keys, got " + this.raw);
    }
}
