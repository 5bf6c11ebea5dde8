/*
 * Turns legacy scenario JSON into a LegacyStoryBundle in three stages. First, Gson parses the text
 * into a LegacyScenarioDocument. Next, the compiler analyzes that document and returns diagnostics
 * and a program. Finally, the lowerer converts the program into the bundle's StoryProgram,
 * variable types, invocations and choice conditions. Parse failures and compile errors are both
 * raised as LegacyCompileException carrying diagnostics. The facade keeps no state between calls,
 * so one instance can compile many scenarios.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/** Parses legacy scenario JSON and lowers it into a StoryProgram bundle. */
public final class LegacyStoryFacade {
    private final Gson gson;
    private final LegacyScenarioCompiler compiler;
    private final LegacyStoryLowerer lowerer;

    public LegacyStoryFacade() {
        this(new Gson(), new LegacyScenarioCompiler(), new LegacyStoryLowerer());
    }

    /**
     * This constructor lets callers supply a configured Gson or their own compiler and lowerer in
     * place of the defaults.
     */
    public LegacyStoryFacade(Gson gson, LegacyScenarioCompiler compiler, LegacyStoryLowerer lowerer) {
        this.gson = gson;
        this.compiler = compiler;
        this.lowerer = lowerer;
    }

    public LegacyStoryBundle compileJson(String json, String fallbackScenarioId) {
        try {
            LegacyScenarioDocument document = gson.fromJson(json, LegacyScenarioDocument.class);
            // Gson returns null for empty input, and this case is reported as an EMPTY_JSON error.
            if (document == null) {
                throw new LegacyCompileException(List.of(new LegacyDiagnostic(
                        LegacyDiagnostic.Severity.ERROR, "EMPTY_JSON", "Scenario JSON is empty", "json")));
            }
            // A blank id is replaced by fallbackScenarioId by rebuilding the record. A null
            // fallback becomes "", so the id can still be blank afterwards.
            if (document.id().isBlank()) {
                document = new LegacyScenarioDocument(
                        fallbackScenarioId == null ? "" : fallbackScenarioId,
                        document.start(), document.nodes());
            }
            return compile(document);
        } catch (JsonParseException exception) {
            throw new LegacyCompileException(List.of(new LegacyDiagnostic(
                    LegacyDiagnostic.Severity.ERROR, "INVALID_JSON", exception.getMessage(), "json")));
        }
    }

    public LegacyStoryBundle compile(LegacyScenarioDocument document) {
        LegacyScenarioCompiler.Compilation compilation = compiler.analyze(document);
        // Any error stops the build. When no errors are present, the remaining diagnostics still
        // travel in the bundle.
        if (compilation.hasErrors()) {
            throw new LegacyCompileException(compilation.diagnostics());
        }
        // A clean analysis without a program breaks an internal invariant, so it is reported as an
        // IllegalStateException rather than a diagnostic.
        LegacyStoryProgram legacyProgram = compilation.program()
                .orElseThrow(() -> new IllegalStateException("Successful compilation has no program"));
        LegacyStoryLowerer.Lowered lowered = lowerer.lower(legacyProgram);
        // The text table is built from the legacy program's inline text, not from anything the
        // lowerer returns.
        return new LegacyStoryBundle(
                lowered.program(),
                new LegacyLocaleTextTable(legacyProgram.inlineText()),
                lowered.variableTypes(),
                lowered.invocations(),
                lowered.choiceConditions(),
                compilation.diagnostics()
        );
    }
}
