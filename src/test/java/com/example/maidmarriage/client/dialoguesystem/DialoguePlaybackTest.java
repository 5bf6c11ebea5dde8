/*
 * Drives a dialogue scenario loaded from resources through StoryV2DialogueSessionController and
 * checks its frames, the actions it emits, which choices it offers and how it ends. It then
 * resumes a fresh controller at a node remembered in HugStoryResumeState. The console fixture is
 * started before any controller call and stopped after the last one.
 */
package com.example.maidmarriage.client.dialoguesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.client.dialoguesystem.runtime.DialogueChoiceView;
import com.example.maidmarriage.client.dialoguesystem.runtime.DialogueFrameView;
import com.example.maidmarriage.client.dialoguesystem.runtime.DialogueRuntimeContext;
import com.example.maidmarriage.client.dialoguesystem.runtime.HugStoryResumeState;
import com.example.maidmarriage.client.dialoguesystem.runtime.StoryV2DialogueSessionController;

import hostconsole.HostConsole;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class DialoguePlaybackTest {
    private static final ResourceLocation SCENARIO = new ResourceLocation("maidmarriage", "test_playback");

    /**
     * Each call loads the scenario again and seeds player_name and asked, so the resumed session
     * starts from the same variables as the first one.
     */
    private static StoryV2DialogueSessionController controller() {
        StoryV2DialogueSessionController controller =
                new StoryV2DialogueSessionController(DialogueScenarioLoader.load(SCENARIO));
        controller.runtimeContext().setVariable("player_name", "alice");
        controller.runtimeContext().setVariable("asked", "false");
        return controller;
    }

    @Test
    void loadedScenarioPlaysFramesChoicesAndActionsAndResumesAtARememberedNode() {
        HostConsole console = ConsoleFixture.start("join alice");
        StoryV2DialogueSessionController controller = controller();
        DialogueFrameView hello = controller.currentFrame();
        // Speaker, text and portrait are compared as one list, so a failure shows all three at
        // once.
        assertEquals(List.of("maid", "Hello, alice!", "maidmarriage:textures/gui/maid_smile.png"),
                List.of(hello.speaker(), hello.text(), hello.portraitTexture()));
        assertTrue(controller.advance());
        assertEquals("maidmarriage:textures/gui/maid_shy.png", controller.currentFrame().portraitTexture());
        DialogueRuntimeContext context = controller.runtimeContext();
        // Moving onto the second frame records one action in the runtime context, with its params
        // held as strings.
        assertEquals(List.of(new DialogueRuntimeContext.EmittedAction("maidmarriage:emotion_thinking",
                Map.of("durationTicks", "40"))), context.emittedActions());

        assertTrue(controller.advance());
        DialogueFrameView menu = controller.currentFrame();
        assertEquals(List.of("hug"), menu.choices().stream().map(DialogueChoiceView::id).toList());
        // "leave" is not among the offered choices, so choose refuses it with false before "hug"
        // succeeds.
        assertTrue(!controller.choose("leave") && controller.choose("hug"));
        assertEquals("See you.", controller.currentFrame().text());
        // The final frame cannot advance, and the session reports itself ended.
        assertTrue(!controller.advance() && controller.isEnded());

        UUID maid = new UUID(3, 4);
        HugStoryResumeState.remember(maid, SCENARIO, "menu");
        StoryV2DialogueSessionController resumed = controller();
        // consumeIfMatches hands back the state remembered for this maid and scenario, and the
        // fresh controller jumps to that state's node.
        resumed.jumpToNodeAndSettle(HugStoryResumeState.consumeIfMatches(maid, SCENARIO).nodeId());
        assertEquals("menu", resumed.currentNodeId());
        assertTrue(resumed.currentFrame().choiceNode());
        // Consuming a second time gives null, so a remembered node is used only once.
        assertEquals(null, HugStoryResumeState.consumeIfMatches(maid, SCENARIO));
        console.stop();
    }
}
