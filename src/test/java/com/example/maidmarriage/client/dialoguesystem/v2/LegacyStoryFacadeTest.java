/*
 * Compiles legacy JSON scenarios through LegacyStoryFacade into a LegacyStoryBundle, then steps
 * sessions created from that bundle frame by frame. Each advance returns a LegacySessionFrame such
 * as Dialogue, Choices, Operation or Completed. choose picks an option between advances, variables
 * are read back from the session, and action nodes reach the operation callback given to
 * createSession. One test builds a LegacyStoryProgram by hand and lowers it with
 * LegacyStoryLowerer to check how nested choices run.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.maidmarriage.client.dialoguesystem.v2.fixture.LegacyScenarioCompilerFixture;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.runtime.OperationHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class LegacyStoryFacadeTest {
    /**
     * The start node sets asked when it exits. hug is shown only while asked holds and emits an
     * action when picked, while secret depends on married.
     */
    private static final String SCENARIO = """
            {"id": "demo:walk", "start": "start", "nodes": {
              "start": {"type": "sequence", "lines": [{"speaker": "maid", "text": "Hello"}],
                        "events": [{"when": "exit", "type": "set_variable", "target": "asked", "value": "true"}],
                        "next": "menu"},
              "menu": {"type": "choice", "choices": [
                {"id": "hug", "title": "Hug her", "next": "done", "condition": "asked",
                 "events": [{"when": "choice", "type": "emit_action", "value": "maidmarriage:hug_toggle",
                             "params": {"story": "true"}}]},
                {"id": "secret", "title": "Secret", "next": "done", "condition": "married"}]},
              "done": {"type": "end"}}}
            """;

    @Test
    void scenarioJsonPlaysLinesHiddenChoiceVariableAndAction() {
        LegacyStoryBundle bundle = new LegacyStoryFacade().compileJson(SCENARIO, "demo:fallback");
        List<String> invoked = new ArrayList<>();
        // The session starts with married set to the string "false". The callback records the
        // kind, id and arguments of each operation and reports it finished at once.
        LegacyStorySessionAdapter session = bundle.createSession("walk", Map.of("married", "false"),
                (kind, id, context, arguments) -> {
                    invoked.add(kind + " " + id + " " + arguments);
                    return OperationHandle.completed();
                });

        LegacySessionFrame.Dialogue line = assertInstanceOf(LegacySessionFrame.Dialogue.class, session.advance());
        // The dialogue frame carries a text key rather than the text itself, and the bundle's text
        // table resolves that key.
        assertEquals("Hello", bundle.textTable().require(line.textKey().orElseThrow()));
        LegacySessionFrame.Choices choices = assertInstanceOf(LegacySessionFrame.Choices.class, session.advance());
        assertEquals(List.of("hug"), choices.options().stream().map(LegacySessionFrame.Choices.Option::id).toList());
        // Reaching the menu has run the start node's exit event, and the string "true" is read
        // back as a boolean value.
        assertEquals(StoryValue.of(true), session.variables().get("asked"));
        // secret is hidden because married is false, and choosing a hidden option throws instead
        // of returning.
        assertThrows(IllegalArgumentException.class, () -> session.choose("secret"));

        session.choose("hug");
        assertInstanceOf(LegacySessionFrame.Operation.class, session.advance());
        // The choice event arrives as a single ACTION call, and its string parameter is wrapped as
        // a StringValue.
        assertEquals(List.of("ACTION maidmarriage:hug_toggle {story=StringValue[value=true]}"), invoked);
        assertEquals(LegacySessionFrame.Completed.INSTANCE, session.advance());
    }

    @Test
    void unknownActionIdIsRefusedWithDiagnostic() {
        String json = """
                {"id": "demo:bad", "start": "start", "nodes": {
                  "start": {"type": "action", "action": "maidmarriage:not_registered", "next": "done"},
                  "done": {"type": "end"}}}
                """;
        LegacyCompileException exception = assertThrows(LegacyCompileException.class,
                () -> new LegacyStoryFacade().compileJson(json, "demo:fallback"));
        // Only errors are kept by the severity filter, so warnings among the diagnostics do not
        // change the result.
        assertEquals(List.of("UNKNOWN_ACTION"), exception.diagnostics().stream()
                .filter(diagnostic -> diagnostic.severity() == LegacyDiagnostic.Severity.ERROR)
                .map(LegacyDiagnostic::code).toList());
        // Malformed JSON fails with the same exception type as a semantic error.
        assertThrows(LegacyCompileException.class, () -> new LegacyStoryFacade().compileJson("{", "demo:x"));
    }

    @Test
    void lineLessSequenceStillRunsItsExitEvents() {
        LegacyStoryBundle bundle = new LegacyStoryFacade().compileJson("""
                {"id": "demo:quiet", "start": "start", "nodes": {"start": {"type": "sequence", "next": "done",
                  "events": [{"when": "exit", "type": "set_variable", "target": "left", "value": "yes"}]},
                  "done": {"type": "end"}}}
                """, "demo:fallback");
        // The callback is null because this scenario has no action to invoke.
        LegacyStorySessionAdapter session = bundle.createSession("quiet", Map.of(), null);
        // With no lines to show, the first advance runs through to the end and still applies the
        // exit event.
        assertEquals(LegacySessionFrame.Completed.INSTANCE, session.advance());
        assertEquals(StoryValue.of("yes"), session.variables().get("left"));
    }

    @Test
    void nestedChoiceLowersAndAContinuationWithoutJumpSkipsItsSiblings() {
        LegacyStoryProgram.TextReference title = new LegacyStoryProgram.TextReference("title", List.of());
        LegacyStoryProgram.Choice inner = new LegacyStoryProgram.Choice(Optional.empty(), List.of(new LegacyStoryProgram.Choice.Option(
                "x", title, Optional.empty(), null, List.of(new LegacyStoryProgram.SetVariable("picked", "x", "x")), "x")), "inner");
        // Option a leads into the inner choice and option b sets picked to b, so running b after x
        // would leave picked as b.
        LegacyStoryProgram.Choice outer = new LegacyStoryProgram.Choice(Optional.empty(), List.of(
                new LegacyStoryProgram.Choice.Option("a", title, Optional.empty(), null, List.of(inner), "a"),
                new LegacyStoryProgram.Choice.Option("b", title, Optional.empty(), null,
                        List.of(new LegacyStoryProgram.SetVariable("picked", "b", "b")), "b")), "outer");
        LegacyStoryLowerer.Lowered lowered = new LegacyStoryLowerer().lower(new LegacyStoryProgram("demo:nested", "start",
                Map.of("start", new LegacyStoryProgram.Block("start", List.of(outer))), Map.of("title", "Pick")));
        // The bundle is built from the lowered parts with an empty text table, so no text is
        // resolved in this test.
        LegacyStorySessionAdapter session = new LegacyStoryBundle(lowered.program(), new LegacyLocaleTextTable(Map.of()),
                lowered.variableTypes(), lowered.invocations(), lowered.choiceConditions(), List.of())
                .createSession("nested", Map.of(), null);
        session.advance();
        session.choose("a");
        session.advance();
        session.choose("x");
        // After x the session completes with picked still x, which shows that the end of the inner
        // choice does not fall through into sibling b.
        assertEquals(LegacySessionFrame.Completed.INSTANCE, session.advance());
        assertEquals(StoryValue.of("x"), session.variables().get("picked"));
    }

    @Test
    void fixtureProgramRunsItsChecks() {
        // The fixture program runs as part of this test, and the test fails if its main throws.
        LegacyScenarioCompilerFixture.main(new String[0]);
    }
}
