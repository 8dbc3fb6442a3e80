// Stand-in for okaeri-configs' SerdesRegistry: only what this project calls.
package eu.okaeri.configs.serdes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Turns values into what YAML holds (strings, numbers, booleans, lists, maps) and back. Booleans,
 * numbers, strings, enums (by name), collections and maps are known; other types need a registered
 * serializer. Loaded collections and maps are mutable.
 */
public final class SerdesRegistry {
    private final List<ObjectSerializer<?>> serializers = new ArrayList<>();

    public void register(ObjectSerializer<?> serializer) {
        this.serializers.add(serializer);
    }

    @SuppressWarnings("unchecked")
    private ObjectSerializer<Object> find(Class<?> type) {
        return (ObjectSerializer<Object>) this.serializers.stream().filter(serializer -> serializer.supports(type)).findFirst().orElse(null);
    }

    public Object serialize(Object value) {
        if (value == null) return null;
        ObjectSerializer<Object> serializer = this.find(value.getClass());
        if (serializer != null) {
            SerializationData data = new SerializationData(this);
            serializer.serialize(value, data, GenericsDeclaration.of(value.getClass()));
            return data.result();
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) return value;
        if (value instanceof Enum<?> constant) return constant.name();
        // A new list each time: snakeyaml writes a list met twice as an anchor and an alias.
        if (value instanceof Collection<?> collection) return collection.stream().map(this::serialize).collect(Collectors.toList());
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> section = new LinkedHashMap<>();
            map.forEach((key, element) -> section.put(this.serialize(key), this.serialize(element)));
            return section;
        }
        throw new IllegalArgumentException("No serializer for " + value.getClass().getName());
    }

    /** Reads raw into the declared type; a value that can't be read fails with its path. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object deserialize(Object raw, GenericsDeclaration generics, String path) {
        Class<?> type = generics.getType();
        if (raw == null) return null;
        ObjectSerializer<Object> serializer = this.find(type);
        if (serializer != null) return serializer.deserialize(new DeserializationData(this, raw, path), generics);
        if (Collection.class.isAssignableFrom(type)) {
            if (!(raw instanceof Collection<?> elements)) throw fail(path, raw, type);
            Collection<Object> result = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            int index = 0;
            for (Object element : elements) result.add(this.deserialize(element, generics.getSubtype(0), path + "[" + index++ + "]"));
            return result;
        }
        if (Map.class.isAssignableFrom(type)) {
            if (!(raw instanceof Map<?, ?> entries)) throw fail(path, raw, type);
            Map<Object, Object> result = new LinkedHashMap<>();
            entries.forEach((key, value) -> result.put(
                    this.deserialize(key, generics.getSubtype(0), path + "." + key),
                    this.deserialize(value, generics.getSubtype(1), path + "." + key)));
            return result;
        }
        if (type == Object.class) return raw;
        if (raw instanceof Map || raw instanceof Collection) throw fail(path, raw, type);
        String text = raw.toString();
        try {
            if (type == String.class) return text;
            if (type == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) return Boolean.valueOf(text);
            if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>) type, text);
            if (Number.class.isAssignableFrom(type)) {
                BigDecimal number = new BigDecimal(text);
                if (type == Integer.class) return number.intValueExact();
                if (type == Long.class) return number.longValueExact();
                if (type == Short.class) return number.shortValueExact();
                if (type == Byte.class) return number.byteValueExact();
                if (type == Double.class) return number.doubleValue();
                if (type == Float.class) return number.floatValue();
            }
        } catch (IllegalArgumentException | ArithmeticException exception) {
            throw fail(path, raw, type);
        }
        throw fail(path, raw, type);
    }

    private static IllegalArgumentException fail(String path, Object raw, Class<?> type) {
        return new IllegalArgumentException(path + ": cannot read '" + raw + "' as " + type.getSimpleName());
    }
}
