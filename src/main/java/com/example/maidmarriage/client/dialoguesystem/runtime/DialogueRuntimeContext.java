/*
 * Mutable state for one running scenario, filled by the dialogue screen. Variables feed
 * renderTemplate, and actions pile up in emission order for the game to read back as a copy. The
 * current portrait, expression, animation and node are plain strings that start empty. Nothing
 * here clears variables or actions, so both last as long as the context does.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dialogue screen's side of a running scenario: the variables the game supplies, the actions the story
 * emits for the game to carry out, and the current portrait, expression, animation and node.
 */
public final class DialogueRuntimeContext {
    /**
     * Insertion order is kept, and renderTemplate substitutes variables in that order.
     */
    private final Map<String, String> variables = new LinkedHashMap<>();
    private final List<EmittedAction> emittedActions = new ArrayList<>();
    private String currentPortrait = "";
    private String currentExpression = "";
    private String currentAnimation = "";
    private String currentNodeId = "";

    public record EmittedAction(String id, Map<String, String> params) {
    }

    /**
     * A read-only live view, so later setVariable calls show through it.
     */
    public Map<String, String> variablesView() {
        return Collections.unmodifiableMap(variables);
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public void emitAction(String actionId, Map<String, String> params) {
        // Params are copied when emitted, so later changes to the caller's map don't reach the
        // action. Map.copyOf rejects null keys and values.
        emittedActions.add(new EmittedAction(actionId, Map.copyOf(params)));
    }

    public List<EmittedAction> emittedActions() {
        // Returns a snapshot; actions emitted later are not in it.
        return List.copyOf(emittedActions);
    }

    /** Replaces {@code ${name}} and {@code {name}} with the variable's value. */
    public String renderTemplate(String raw) {
        // Null renders as "". With name=Alice, "Hi ${name} {name}" becomes "Hi Alice Alice".
        // ${name} is replaced first, because replacing {name} first would leave "$Alice". A value
        // that contains another variable's placeholder is expanded too if that variable comes
        // later.
        String rendered = raw == null ? "" : raw;
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            rendered = rendered.replace("${" + entry.getKey() + "}", entry.getValue())
                    .replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return rendered;
    }

    public String currentPortrait() {
        return currentPortrait;
    }

    public void setCurrentPortrait(String portrait) {
        this.currentPortrait = portrait;
    }

    public String currentExpression() {
        return currentExpression;
    }

    public void setCurrentExpression(String expression) {
        this.currentExpression = expression;
    }

    public String currentAnimation() {
        return currentAnimation;
    }

    public void setCurrentAnimation(String animation) {
        this.currentAnimation = animation;
    }

    public String currentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String nodeId) {
        this.currentNodeId = nodeId;
    }
}
