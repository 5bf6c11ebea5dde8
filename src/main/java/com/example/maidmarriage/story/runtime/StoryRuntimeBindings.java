/*
 * A registry mapping story ids to content handlers, with actions and effects in separate maps so
 * one id can carry both. Handlers are registered through chained calls. The package-private invoke
 * methods look up a handler, pass it the context and a copy of the arguments, and require a
 * non-null handle back.
 */
package com.example.maidmarriage.story.runtime;

import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Story action/effect 的内容层 handler 注册表。 */
public final class StoryRuntimeBindings {

    @FunctionalInterface
    public interface Handler {
        OperationHandle invoke(
                InvocationContext context, Map<String, StoryValue> arguments);
    }

    /**
     * Copies the variables into an unmodifiable map, so a handler sees a snapshot that later
     * changes to the caller's map do not alter.
     */
    public record InvocationContext(
            String sessionId, StoryId sceneId, Map<String, StoryValue> variables) {
        public InvocationContext {
            Objects.requireNonNull(sessionId, "sessionId");
            Objects.requireNonNull(sceneId, "sceneId");
            variables = Map.copyOf(variables);
        }
    }

    /**
     * Plain LinkedHashMaps keep registration order and are not synchronized.
     */
    private final Map<StoryId, Handler> actions = new LinkedHashMap<>();
    private final Map<StoryId, Handler> effects = new LinkedHashMap<>();

    public StoryRuntimeBindings registerAction(StoryId id, Handler handler) {
        register(actions, id, handler, "action");
        return this;
    }

    public StoryRuntimeBindings registerEffect(StoryId id, Handler handler) {
        register(effects, id, handler, "effect");
        return this;
    }

    OperationHandle invokeAction(
            StoryId id, InvocationContext context, Map<String, StoryValue> arguments) {
        return invoke(actions, id, context, arguments, "action");
    }

    OperationHandle invokeEffect(
            StoryId id, InvocationContext context, Map<String, StoryValue> arguments) {
        return invoke(effects, id, context, arguments, "effect");
    }

    private void register(
            Map<StoryId, Handler> destination, StoryId id, Handler handler, String kind) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(handler, "handler");
        // putIfAbsent keeps the first handler, so a duplicate id throws and leaves the earlier
        // registration in place.
        if (destination.putIfAbsent(id, handler) != null) {
            throw new IllegalArgumentException(
                    "Duplicate " + kind + " handler: " + id);
        }
    }

    private OperationHandle invoke(
            Map<StoryId, Handler> source,
            StoryId id,
            InvocationContext context,
            Map<String, StoryValue> arguments,
            String kind) {
        // An unknown id fails with StoryRuntimeException rather than falling back to a default
        // handle; a null handle returned by the handler fails with NullPointerException carrying
        // the message below.
        Handler handler = source.get(id);
        if (handler == null) {
            throw new StoryRuntimeException(
                    "No runtime " + kind + " handler registered for " + id);
        }
        OperationHandle handle = handler.invoke(context, Map.copyOf(arguments));
        return Objects.requireNonNull(handle, "Handler returned null operation handle");
    }
}
