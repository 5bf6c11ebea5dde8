/*
 * An unchecked exception that the runtime bindings throw when no handler is registered for an
 * operation id.
 */
package com.example.maidmarriage.story.runtime;

public final class StoryRuntimeException extends RuntimeException {
    public StoryRuntimeException(String message) { super(message); }
    public StoryRuntimeException(String message, Throwable cause) { super(message, cause); }
}
