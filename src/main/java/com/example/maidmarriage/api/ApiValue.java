/*
 * Defines a closed set of immutable value records for data passed across the public API: text,
 * whole numbers, finite decimals, flags, namespaced IDs, and nested lists and maps of further
 * values. Each variant holding a reference rejects null when constructed.
 */
package com.example.maidmarriage.api;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Immutable value exchanged across the public API boundary. */
public sealed interface ApiValue
        permits ApiValue.StringValue, ApiValue.IntegerValue, ApiValue.DecimalValue,
                ApiValue.BooleanValue, ApiValue.IdValue, ApiValue.ListValue, ApiValue.MapValue {

    record StringValue(String value) implements ApiValue {
        public StringValue {
            Objects.requireNonNull(value, "value");
        }
    }

    record IntegerValue(long value) implements ApiValue {
    }

    record DecimalValue(double value) implements ApiValue {
        public DecimalValue {
            // NaN and both infinities are refused, so for example new DecimalValue(1.0 / 0) throws
            // IllegalArgumentException.
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException("Decimal API values must be finite");
            }
        }
    }

    record BooleanValue(boolean value) implements ApiValue {
    }

    record IdValue(NamespacedId value) implements ApiValue {
        public IdValue {
            Objects.requireNonNull(value, "value");
        }
    }

    record ListValue(List<ApiValue> values) implements ApiValue {
        public ListValue {
            // List.copyOf gives an unmodifiable copy and throws on null elements, so later edits
            // to the caller's list are not seen here.
            values = List.copyOf(Objects.requireNonNull(values, "values"));
        }
    }

    record MapValue(Map<String, ApiValue> values) implements ApiValue {
        public MapValue {
            // Map.copyOf likewise rejects null keys and values, and its iteration order is
            // unspecified.
            values = Map.copyOf(Objects.requireNonNull(values, "values"));
        }
    }
}
