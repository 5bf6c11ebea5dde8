package com.example.maidmarriage.platform.persistence;

import com.example.maidmarriage.api.ApiValue;

import java.util.Map;

/**
 * Serialization contract for a persisted value.
 */
public interface DataCodec<T> {
    Map<String, ApiValue> encode(T value);

    T decode(Map<String, ApiValue> value);
}
