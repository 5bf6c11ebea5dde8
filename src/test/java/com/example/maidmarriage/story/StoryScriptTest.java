/*
 * Compiles a short story script with StoryCompiler and plays it through a StorySession, checking
 * each frame the session gives back in order. It also checks that bad scripts fail to compile with
 * a diagnostic code and the script line at fault. The catalog passed to the compiler and the
 * bindings passed to the session both use the WAVE id: one lets the script name the action, the
 * other runs it. Play alternates calls: advance returns the next frame, and after a Choices frame
 * choose picks a branch before advancing again.
 */
package com.example.maidmarriage.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.maidmarriage.story.api.CommandSchema;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryProgram;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.compiler.StoryCommandCatalog;
import com.example.maidmarriage.story.compiler.StoryCompileException;
import com.example.maidmarriage.story.compiler.StoryCompiler;
import com.example.maidmarriage.story.runtime.OperationHandle;
import com.example.maidmarriage.story.runtime.StoryFrame;
import com.example.maidmarriage.story.runtime.StoryRuntimeBindings;
import com.example.maidmarriage.story.runtime.StoryRuntimeException;
import com.example.maidmarriage.story.runtime.StorySession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StoryScriptTest {
    /**
     * INTRO is the scene id the compiler is told to expect, and it matches the script's first
     * line.
     */
    private static final StoryId INTRO = StoryId.parse("demo:intro");
    private static final StoryId WAVE = StoryId.parse("demo:wave");

    /**
     * Traced: mood becomes 1 + 2 = 3, so "hug" (3 > 2) is offered, "secret" (3 > 5) is hidden and
     * "leave" has no condition. Choosing hug jumps to label hugged, runs the action with times=3,
     * says the thanks line, then end stops play before label bye.
     */
    private static final String SCRIPT = """
            scene demo:intro
            say maid greeting.hello portrait="maid"
            set mood = 1 + 2
            choice hug choice.hug -> hugged when mood > 2
            choice secret choice.secret -> bye when mood > 5
            choice leave choice.leave -> bye
            label hugged
            action demo:wave times=mood
            say maid greeting.thanks
            end
            label bye
            narrate narration.bye
            """;

    /**
     * A fresh catalog on each call, declaring demo:wave with one NUMBER argument "times". An
     * action not declared here fails compilation with UNKNOWN_ACTION.
     */
    private static StoryCommandCatalog catalog() {
        return new StoryCommandCatalog().registerAction(
                new CommandSchema(WAVE, Map.of("times", CommandSchema.ValueType.NUMBER), false));
    }

    @Test
    void compiledScriptPlaysLinesChoiceActionAndCompletes() {
        StoryProgram program = new StoryCompiler().compile("intro.story", SCRIPT, INTRO, catalog());
        List<Map<String, StoryValue>> waves = new ArrayList<>();
        // The handler records each call's arguments and returns an already completed handle. The
        // waves list is checked right after the Operation frame, so the handler runs within the
        // same advance that returns that frame.
        StoryRuntimeBindings bindings = new StoryRuntimeBindings().registerAction(WAVE, (context, arguments) -> {
            waves.add(arguments);
            return OperationHandle.completed();
        });
        StorySession session = new StorySession("s1", program, bindings);

        StoryFrame.Dialogue hello = assertInstanceOf(StoryFrame.Dialogue.class, session.advance());
        assertEquals("greeting.hello", hello.textKey());
        assertEquals(StoryValue.of("maid"), hello.presentation().get("portrait"));
        // The set line yields no frame of its own, so the second advance goes straight to the
        // choices. Options whose when condition is false are left out, which leaves hug and leave.
        StoryFrame.Choices choices = assertInstanceOf(StoryFrame.Choices.class, session.advance());
        assertEquals(List.of("hug", "leave"), choices.options().stream().map(StoryFrame.Choices.Option::id).toList());
        // Picking an option that is hidden throws, and the session still accepts a valid choice
        // afterwards.
        assertThrows(StoryRuntimeException.class, () -> session.choose("secret"));

        session.choose("hug");
        StoryFrame.Operation wave = assertInstanceOf(StoryFrame.Operation.class, session.advance());
        assertEquals(WAVE, wave.id());
        // The argument is evaluated at run time from mood, giving 3, and the handler has been
        // called exactly once.
        assertEquals(List.of(Map.of("times", StoryValue.of(3))), waves);
        assertEquals("greeting.thanks", assertInstanceOf(StoryFrame.Dialogue.class, session.advance()).textKey());
        // After the thanks line, end gives the shared Completed instance, and the session then
        // reports itself completed.
        assertEquals(StoryFrame.Completed.INSTANCE, session.advance());
        assertEquals(true, session.isCompleted());
    }

    @Test
    void compileErrorsNameTheirLine() {
        StoryCompileException missingLabel = assertThrows(StoryCompileException.class, () -> new StoryCompiler()
                .compile("bad.story", "scene demo:intro\nsay maid hi\njump nowhere\n", INTRO, catalog()));
        assertEquals("MISSING_LABEL", missingLabel.diagnostics().get(0).code());
        assertEquals(3, missingLabel.diagnostics().get(0).location().line());

        StoryCompileException unknownAction = assertThrows(StoryCompileException.class, () -> new StoryCompiler()
                .compile("bad.story", "scene demo:intro\n\naction demo:dance\n", INTRO, catalog()));
        assertEquals("UNKNOWN_ACTION", unknownAction.diagnostics().get(0).code());
        assertEquals(3, unknownAction.diagnostics().get(0).location().line());

        // An id with upper-case letters is rejected as INVALID_ID. Only the code is checked here,
        // not the line.
        StoryCompileException badId = assertThrows(StoryCompileException.class, () -> new StoryCompiler()
                .compile("bad.story", "scene Demo:Intro\nend\n", INTRO, catalog()));
        assertEquals("INVALID_ID", badId.diagnostics().get(0).code());
    }
}
