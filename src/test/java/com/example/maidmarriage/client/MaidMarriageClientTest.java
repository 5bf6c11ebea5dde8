/*
 * Exercises client features with server and client in one host console: the F9 emotion panel and
 * its timed animations, the pose applier on Bedrock and Gecko models, the first-login guide and
 * the debug password screen, the hug and lap-pillow states the client sees, and the interaction
 * and pet-head keys. Results are read from Minecraft's current screen, from EmotionAnimationState
 * and the client-state helpers, and from chat, say and action-bar lines.
 */
package com.example.maidmarriage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.compat.LapPillowManager;
import com.example.maidmarriage.compat.MaidHugManager;
import com.example.maidmarriage.compat.PetHeadManager;
import com.example.maidmarriage.platform.config.ConfigKey;
import com.example.maidmarriage.platform.config.ConfigScope;
import com.example.maidmarriage.platform.forge.config.ForgeConfigService;
import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.client.animation.script.ModelRendererWrapper;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import hostconsole.HostConsole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MaidMarriageClientTest {
    @Test
    void f9OpensTheEmotionPanelWhoseButtonsPlayAndStopAnEmotion() {
        // key ESCAPE closes the guide a first login opens (see the guide test), so later keys
        // reach the game.
        HostConsole console = ConsoleFixture.start("join alice", "key ESCAPE", "maid Momo alice");
        // With no maid under the crosshair, F9 only sends an action-bar hint.
        assertTrue(ConsoleFixture.run(console, "key F9").contains("[actionbar alice] 请先将准星对准女仆，再按 F9。"));
        ConsoleFixture.run(console, "look Momo", "key F9");
        assertInstanceOf(EmotionActionTestScreen.class, Minecraft.m_91087_().f_91080_);
        EntityMaid momo = console.maid("Momo");
        // The buttons are clicked by their own labels; after 40 ticks the "shy" animation still
        // plays, and one more tick clears it to "".
        ConsoleFixture.run(console, "click 害羞", "tick 40");
        assertEquals("shy", EmotionAnimationState.animationName(momo.m_20148_()));
        ConsoleFixture.run(console, "tick 1");
        assertEquals("", EmotionAnimationState.animationName(momo.m_20148_()));
        // The stop button ends a running emotion at once.
        ConsoleFixture.run(console, "click 生气", "click 停止动作");
        assertEquals("", EmotionAnimationState.animationName(momo.m_20148_()));
        // F9 toggles the panel closed again.
        ConsoleFixture.run(console, "key F9");
        assertNull(Minecraft.m_91087_().f_91080_);
        console.stop();
    }

    @Test
    void poseApplierPosesBedrockAndGeckoModelsAndResetsThem() {
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice");
        EntityMaid momo = console.maid("Momo");
        // armLeft starts at 0.1 rad so that a reset can be told apart from zero.
        HashMap<String, ModelRendererWrapper> bedrock = new HashMap<>(Map.of(
                "head", new ModelRendererWrapper(new BedrockPart(), 0.0F, 0.0F, 0.0F),
                "armLeft", new ModelRendererWrapper(new BedrockPart(), 0.1F, 0.0F, 0.0F)));
        AnimatedGeoBone geckoHead = new AnimatedGeoBone(new BoneSnapshot());
        AnimatedGeoModel gecko = new AnimatedGeoModel(Map.of("Head", geckoHead));

        // SAD runs for its library default duration; 20 ticks in, it is still playing.
        EmotionAnimationState.start(momo.m_20148_(), EmotionAnimationLibrary.SAD,
                EmotionAnimationLibrary.defaultDurationTicks(EmotionAnimationLibrary.SAD));
        ConsoleFixture.run(console, "tick 20");
        EmotionAnimationPoseApplier.applyBedrock(momo, bedrock);
        EmotionAnimationPoseApplier.applyGecko(momo, gecko);
        // Both model kinds get the same pose: head pitched 15 degrees, left arm at -15 degrees
        // even though it began at 0.1 rad.
        assertEquals(Math.toRadians(15), bedrock.get("head").getRotateAngleX(), 1.0E-4);
        assertEquals(Math.toRadians(-15), bedrock.get("armLeft").getRotateAngleX(), 1.0E-4);
        assertEquals(Math.toRadians(15), geckoHead.rotation().x(), 1.0E-4);

        // After 21 more ticks, 41 in all, the animation is over and the bones are restored: the
        // arm to exactly its 0.1 start, the Gecko head to 0.
        ConsoleFixture.run(console, "tick 21");
        EmotionAnimationPoseApplier.applyBedrock(momo, bedrock);
        EmotionAnimationPoseApplier.applyGecko(momo, gecko);
        assertEquals(0.1F, bedrock.get("armLeft").getRotateAngleX());
        assertEquals(0.0F, geckoHead.rotation().x());
        console.stop();
    }

    @Test
    void guideOpensAtFirstLoginOnlyAndGoesBackAndTheDebugPanelRefusesAnyPassword() {
        HostConsole console = ConsoleFixture.start("join alice");
        // The first login opens the guide with its Back button, and Back closes it.
        List<String> guide = ConsoleFixture.run(console, "screen");
        assertTrue(guide.contains("[screen] HeartPact Guide") && guide.contains("  button [Back] at 163,210 100x20"),
                guide.toString());
        assertEquals(List.of("> click Back", "> screen", "[screen] none"), ConsoleFixture.run(console, "click Back", "screen"));
        // After a restart the same player is no longer on a first login, so no guide appears.
        assertTrue(ConsoleFixture.run(console, "restart", "screen").contains("[screen] none"));
        ForgeConfigService config = new ForgeConfigService();
        ConfigKey<Boolean> giveGuide = new ConfigKey<>(NamespacedId.parse("maidmarriage:give_guide_on_first_join"),
                Boolean.class, ConfigScope.COMMON, true, value -> true);
        // With give_guide_on_first_join off, a new player's join sends no OpenGuidePayload;
        // finally turns it back on.
        config.set(giveGuide, false);
        try {
            assertTrue(ConsoleFixture.run(console, "join bob").stream().noneMatch(line -> line.contains("OpenGuidePayload")));
        } finally {
            config.set(giveGuide, true);
        }

        // A typed password is refused with a message line and the screen stays open.
        Minecraft.m_91087_().m_91152_(new MaidDebugPasswordScreen());
        List<String> refused = ConsoleFixture.run(console, "type letmein", "key ENTER", "screen");
        assertTrue(refused.contains("  密码错误，或无法保存激活状态。"), refused.toString());
        assertInstanceOf(MaidDebugPasswordScreen.class, Minecraft.m_91087_().f_91080_);
        console.stop();
    }

    @Test
    void clientSeesTheHugPoseEaseInAndTheLapPillowFromTheServer() {
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice", "maidstate Momo mood 20",
                "send alice hug Momo");
        ServerPlayer alice = console.player("alice");
        assertTrue(MaidHugManager.isClientPlayerHugPoseVisible(alice));
        // The hug pose eases in: 0 when the hug starts, 0.5 after 5 ticks, and held at 1.0 after
        // 20 more.
        assertEquals(0.0F, MaidHugManager.clientHugPoseProgress(alice));
        ConsoleFixture.run(console, "tick 5");
        assertEquals(0.5F, MaidHugManager.clientHugPoseProgress(alice));
        ConsoleFixture.run(console, "tick 20");
        assertEquals(1.0F, MaidHugManager.clientHugPoseProgress(alice));
        // Each hug request toggles the hug; a pet in the middle of one does not stop the next
        // request from letting go.
        ConsoleFixture.run(console, "send alice hug Momo");
        assertTrue(!MaidHugManager.isClientPlayerHugPoseVisible(alice));
        ConsoleFixture.run(console, "send alice hug Momo");
        PetHeadManager.handlePetHeadRequest(alice, console.maid("Momo").m_20148_());
        ConsoleFixture.run(console, "send alice hug Momo");
        assertTrue(!MaidHugManager.isClientPlayerHugPoseVisible(alice), "letting go after a pet mid-hug");

        // The lap pillow's start and exit on the server show at once in the client state.
        LapPillowManager.handleStart(alice, console.maid("Momo").m_20148_());
        assertTrue(LapPillowClientState.isPlayerActive(alice));
        LapPillowManager.handleExit(alice);
        assertTrue(!LapPillowClientState.isPlayerActive(alice));
        console.stop();
    }

    @Test
    void interactionAndPetHeadKeysActOnTheMaidUnderTheCrosshair() {
        HostConsole console = ConsoleFixture.start("join alice", "key ESCAPE", "maid Momo alice", "maidstate Momo mood 20");
        // With no maid targeted, G prints nothing beyond its echo.
        assertEquals(List.of("> key G"), ConsoleFixture.run(console, "key G"));
        ConsoleFixture.run(console, "look Momo");
        // H opens and then closes the interaction; G pets while it is open.
        assertTrue(ConsoleFixture.run(console, "key H").contains("[chat alice] You turn to Momo."));
        assertTrue(ConsoleFixture.run(console, "key G").contains("[say Momo] Ehehe... that feels nice."));
        assertTrue(ConsoleFixture.run(console, "key H").contains("[chat alice] You step back from Momo."));
        // Rebinding pet head to V leaves G doing nothing; finally rebinds it to G.
        ModConfigs.setPetHeadKey(ModConfigs.ActionKey.V);
        try {
            assertEquals(List.of("> key G"), ConsoleFixture.run(console, "key G"));
            assertTrue(ConsoleFixture.run(console, "key V").contains("[say Momo] Ehehe... that feels nice."));
        } finally {
            ModConfigs.setPetHeadKey(ModConfigs.ActionKey.G);
        }
        console.stop();
    }
}
