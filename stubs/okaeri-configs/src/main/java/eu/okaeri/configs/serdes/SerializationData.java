// Stand-in for okaeri-configs' SerializationData: only what this project calls.
package eu.okaeri.configs.serdes;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a serializer writes: keys in the order added, or one scalar value. */
public final class SerializationData {
    private final SerdesRegistry registry;
    private final Map<String, Object> section = new LinkedHashMap<>();
    private Object value;
    private boolean scalar;

    SerializationData(SerdesRegistry registry) {
        this.registry = registry;
    }

    /** A null value leaves the key out. */
    public void add(String key, Object value) {
        if (value != null) this.section.put(key, this.registry.serialize(value));
    }

    public void setValue(Object value) {
        this.value = this.registry.serialize(value);
        this.scalar = true;
    }

    Object result() {
        return this.scalar ? this.value : this.section;
    }
}
