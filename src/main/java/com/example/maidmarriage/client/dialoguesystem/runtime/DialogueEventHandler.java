/*
 * Callback that receives each scenario event with the runtime context, so callers can react to
 * dialogue events.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

import com.example.maidmarriage.client.dialoguesystem.DialogueScenario;

@FunctionalInterface
public interface DialogueEventHandler {
    void handle(DialogueScenario.Event event, DialogueRuntimeContext context);
}
