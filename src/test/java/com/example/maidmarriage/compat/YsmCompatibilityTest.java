/*
 * Tests the compatibility layer for the YesSteveModel classes in two ways: extra Molang variables
 * whose values come from a maid's current action, and a runtime adapter that inspects a model
 * wrapper and poses its bones by role. The first test runs a console server so that a real maid is
 * in a hug action, and the second works on a bare model with no server at all.
 */
package com.example.maidmarriage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elfmcys.yesstevemodel.YsmModel;
import com.elfmcys.yesstevemodel.o0OOoOoOooO00000O0o000oo;
import com.elfmcys.yesstevemodel.oo0O00oOoo0o00O00OOooO0O;
import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.compat.ysm.molang.YsmMolangRegistrationResult;
import com.example.maidmarriage.compat.ysm.runtime.BoneRole;
import com.example.maidmarriage.compat.ysm.runtime.EulerRotation;
import com.example.maidmarriage.compat.ysm.runtime.YsmBoneAliases;
import com.example.maidmarriage.compat.ysm.runtime.YsmInspectionResult;
import com.example.maidmarriage.compat.ysm.runtime.YsmPose;
import com.example.maidmarriage.compat.ysm.runtime.YsmPoseResult;
import com.example.maidmarriage.compat.ysm.runtime.YsmRuntimeAdapter;
import com.example.maidmarriage.compat.ysm.runtime.YsmRuntimeMappingCatalog;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostConsole;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class YsmCompatibilityTest {
    @Test
    void extraMolangVariablesEvaluateFromTheMaidsActionState() {
        // The script spawns Momo owned by alice, sets her mood, has alice hug her and then runs 40
        // ticks, so the hug is already under way when the variables are read.
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice", "maidstate Momo mood 20",
                "send alice hug Momo", "tick 40");
        EntityMaid momo = console.maid("Momo");
        oo0O00oOoo0o00O00OOooO0O registry = new oo0O00oOoo0o00O00OOooO0O();
        YsmMolangRegistrationResult result = YsmMolangCompatibility.registerExtraTlmVariables(registry);
        assertEquals(YsmMolangRegistrationResult.Status.REGISTERED, result.status());
        // The expected value is an ordered list, so the registration order of the six names is
        // checked, not only which names are present.
        assertEquals(List.of("maidmarriage_action", "maidmarriage_hug", "maidmarriage_kiss", "maidmarriage_pet",
                "maidmarriage_lift", "maidmarriage_action_time"), List.copyOf(registry.variables().keySet()));
        // During the hug the generic action flag and the hug flag read 1 and the other action
        // flags read 0, while the action time reads 2.0 after the 40 scripted ticks.
        assertEquals(List.of(1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 2.0F), registry.variables().keySet().stream()
                .map(name -> registry.evaluate(name, momo)).toList());
        // A target that is not a maid evaluates to 0 instead of failing.
        assertEquals(0.0F, registry.evaluate("maidmarriage_hug", "not a maid"));
        // A registry of the wrong type is reported through the UNSUPPORTED_MAPPING status rather
        // than by an exception.
        assertEquals(YsmMolangRegistrationResult.Status.UNSUPPORTED_MAPPING,
                YsmMolangCompatibility.registerExtraTlmVariables(new Object()).status());
        console.stop();
    }

    @Test
    void runtimeAdapterInspectsAModelAndPosesItsBonesByRole() {
        YsmModel model = new YsmModel("Head", "left_arm", "Skirt");
        YsmRuntimeAdapter adapter = new YsmRuntimeAdapter(YsmRuntimeMappingCatalog.legacyMappings());
        YsmInspectionResult inspection = adapter.inspect(new o0OOoOoOooO00000O0o000oo("maid", model));
        assertEquals(YsmInspectionResult.Status.READY, inspection.status());
        // The legacy mappings link HEAD to the bone Head and LEFT_ARM to left_arm, but the model
        // has no bone for RIGHT_ARM, so two of the three rotations apply and the result is
        // PARTIAL.
        YsmPoseResult posed = adapter.apply(inspection.frame().orElseThrow(), new YsmPose("hug", Map.of(
                BoneRole.HEAD, new EulerRotation(0.1F, 0.2F, 0.3F),
                BoneRole.LEFT_ARM, new EulerRotation(-1.2F, 0.0F, 0.0F),
                BoneRole.RIGHT_ARM, new EulerRotation(-1.2F, 0.0F, 0.0F))));
        assertEquals(YsmPoseResult.Status.PARTIAL, posed.status());
        assertEquals(2, posed.appliedBones());
        // The rotations are read back from the model's own bone map, which shows that the adapter
        // wrote into the model passed in.
        assertEquals(List.of(0.1F, 0.2F, 0.3F, -1.2F), List.of(model.oO0OoooOoOO0Oo00oo0O000o().get("Head").rotationX,
                model.oO0OoooOoOO0Oo00oo0O000o().get("Head").rotationY, model.oO0OoooOoOO0Oo00oo0O000o().get("Head").rotationZ,
                model.oO0OoooOoOO0Oo00oo0O000o().get("left_arm").rotationX));
        assertEquals(YsmInspectionResult.Status.UNSUPPORTED_MAPPING, adapter.inspect("not a wrapper").status());
        // Alias lookup depends on spelling: upper_body resolves to BODY, while UpperBody resolves
        // to UPPER_BODY.
        assertEquals(List.of(Optional.of(BoneRole.BODY), Optional.of(BoneRole.UPPER_BODY)),
                List.of(YsmBoneAliases.resolve("upper_body"), YsmBoneAliases.resolve("UpperBody")));
    }
}
