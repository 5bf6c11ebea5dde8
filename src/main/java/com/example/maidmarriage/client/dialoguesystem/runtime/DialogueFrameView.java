package com.example.maidmarriage.client.dialoguesystem.runtime;

import java.util.List;

/** One frame of dialogue as the screen shows it. */
public record DialogueFrameView(
        String scenarioId,
        String nodeId,
        int lineIndex,
        String speaker,
        String text,
        String narration,
        String portrait,
        String portraitTexture,
        String expression,
        String animation,
        boolean choiceNode,
        boolean ended,
        List<DialogueChoiceView> choices) {
}
