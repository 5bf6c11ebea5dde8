/*
 * Reads typed values out of String-keyed maps and makes mutable deep copies of nested map and list
 * trees. The scalar readers return the given default when a key is absent or maps to null. Numeric
 * reads accept any Number. Otherwise the readers throw IllegalArgumentException naming the key and
 * the actual class. list and map copy their input before returning it, so callers can change the
 * result without touching the source tree.
 */
package com.example.maidmarriage.data.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Typed reads and deep copies of the plain map/list trees that saved data is migrated in. */
public final class DataMaps {
    private DataMaps() {
    }

    public static Map<String, Object> mutableDeepCopy(Map<String, ?> source) {
        Map<String, Object> copy = new LinkedHashMap<>();
        source.forEach((key, value) -> copy.put(key, mutableDeepCopyValue(value)));
        return copy;
    }

    /**
     * Recurses into maps and lists and copies each into a LinkedHashMap or ArrayList, which keeps
     * insertion order. Map keys become strings through String.valueOf: an Integer key 3 becomes
     * "3", and two keys with the same text collapse into one entry. Every other value, arrays
     * included, is returned as the same object.
     */
    public static Object mutableDeepCopyValue(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, nested) -> copy.put(String.valueOf(key), mutableDeepCopyValue(nested)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>(list.size());
            list.forEach(element -> copy.add(mutableDeepCopyValue(element)));
            return copy;
        }
        return value;
    }

    public static int integer(Map<String, ?> source, String key, int defaultValue) {
        Object value = source.get(key);
        // Narrows through intValue, so a stored Long or Double is truncated or wrapped rather than
        // rejected; 2.9 reads as 2.
        return value == null ? defaultValue : number(value, key).intValue();
    }

    public static long longValue(Map<String, ?> source, String key, long defaultValue) {
        Object value = source.get(key);
        return value == null ? defaultValue : number(value, key).longValue();
    }

    public static boolean bool(Map<String, ?> source, String key, boolean defaultValue) {
        Object value = source.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean bool) {
            return bool;
        }
        throw wrongType(key, "boolean", value);
    }

    public static String string(Map<String, ?> source, String key, String defaultValue) {
        Object value = source.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String string) {
            return string;
        }
        throw wrongType(key, "string", value);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Object value, String label) {
        // A null value gives a fresh empty list instead of an error, so a missing section reads as
        // empty.
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof List<?>) {
            return (List<Object>) mutableDeepCopyValue(value);
        }
        throw wrongType(label, "list", value);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object value, String label) {
        if (value == null) {
            return new LinkedHashMap<>();
        }
        if (value instanceof Map<?, ?>) {
            return (Map<String, Object>) mutableDeepCopyValue(value);
        }
        throw wrongType(label, "map", value);
    }

    private static Number number(Object value, String label) {
        if (value instanceof Number number) {
            return number;
        }
        throw wrongType(label, "number", value);
    }

    private static IllegalArgumentException wrongType(String label, String expected, Object value) {
        return new IllegalArgumentException(label + " must be a " + expected + " but was "
                + value.getClass().getSimpleName());
    }
}
