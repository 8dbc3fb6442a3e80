/*
 * Chains put calls onto one LinkedHashMap and returns that same map from get, so puts made later
 * still show in a map already handed out.
 */
package pl.galretra.antibot.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a mutable map that keeps insertion order.
 */
public class MapUtil<K, V> {
    private final Map<K, V> map = new LinkedHashMap<>();

    public MapUtil<K, V> put(K key, V value) {
        this.map.put(key, value);
        return this;
    }

    public Map<K, V> get() {
        return this.map;
    }
}
