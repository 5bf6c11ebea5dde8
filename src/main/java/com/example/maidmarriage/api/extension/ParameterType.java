/*
 * Maps each parameter kind to the boxed Java class a value must be an instance of. No widening is
 * done: a Long fails INTEGER and an Integer fails LONG.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.NamespacedId;

public enum ParameterType {
    STRING(String.class),
    INTEGER(Integer.class),
    LONG(Long.class),
    DECIMAL(Double.class),
    BOOLEAN(Boolean.class),
    NAMESPACED_ID(NamespacedId.class);

    private final Class<?> javaType;

    ParameterType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public boolean accepts(Object value) {
        return javaType.isInstance(value);
    }

    public Class<?> javaType() { return javaType; }
}
