/*
 * Unchecked exception for version errors; as an IllegalStateException subclass, handlers for that
 * type also catch it.
 */
package com.example.maidmarriage.data.migration;

public final class DataVersionException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public DataVersionException(String message) {
        super(message);
    }
}
