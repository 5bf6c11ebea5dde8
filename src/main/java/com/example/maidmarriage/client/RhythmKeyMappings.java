/*
 * Client input handling. The outer class registers the F9 mapping on the mod bus. The inner class
 * runs on every client tick and does three things: it opens the test panel for each F9 press,
 * sends action keys for the maid under the crosshair, and then advances EmotionAnimationState. The
 * configured action keys are read straight from the window, not through key mappings. HELD_KEYS
 * turns "key is down" into one send per press.
 */
package com.example.maidmarriage.client;

import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.MaidActionKeyPayload;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * The client's key mappings: F9 opens the emotion test panel for the maid under the crosshair. The configured
 * interaction and pet-head keys act on that maid.
 */
@Mod.EventBusSubscriber(modid = "maidmarriage", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RhythmKeyMappings {
    public static final KeyMapping EMOTION_ACTION_TEST =
            new KeyMapping("key.maidmarriage.emotion_action_test", GLFW.GLFW_KEY_F9, "key.categories.maidmarriage");

    private RhythmKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(EMOTION_ACTION_TEST);
    }

    @Mod.EventBusSubscriber(modid = "maidmarriage", value = Dist.CLIENT)
    public static final class ClientTicks {
        /**
         * Holds each action key seen down on the last tick; pressed is the only code that changes
         * it.
         */
        private static final Set<ModConfigs.ActionKey> HELD_KEYS = EnumSet.noneOf(ModConfigs.ActionKey.class);

        private ClientTicks() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Handled once per tick, at the END phase.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            while (EMOTION_ACTION_TEST.m_90859_()) {
                EmotionActionTestScreen.open(minecraft);
            }
            // No maid is looked up while a screen is open, so action keys typed into a screen send
            // nothing.
            EntityMaid maid = minecraft.f_91080_ == null ? PetHeadClientHandler.resolveCrosshairMaid(minecraft) : null;
            // pressed is evaluated before the maid check so that HELD_KEYS is updated every tick.
            // Had the maid check come first, short-circuiting would skip it. If the interaction
            // and pet-head keys are set to the same key, the first call takes the press and only
            // the interaction is sent.
            if (pressed(minecraft, ModConfigs.interactionKey()) && maid != null && ClientNetworkState.canSendToServer()) {
                ModNetworking.CHANNEL.sendToServer(new MaidActionKeyPayload(maid.m_20148_(), false));
            }
            if (pressed(minecraft, ModConfigs.petHeadKey()) && maid != null && ClientNetworkState.canSendToServer()) {
                ModNetworking.CHANNEL.sendToServer(new MaidActionKeyPayload(maid.m_20148_(), true));
            }
            EmotionAnimationState.tick(minecraft);
        }

        // True once per press: on the first tick the key is seen down.
        private static boolean pressed(Minecraft minecraft, ModConfigs.ActionKey key) {
            // The switch expression has no default, so a new ActionKey constant will not compile
            // until it gets a case.
            int keyCode = switch (key) {
                case G -> GLFW.GLFW_KEY_G;
                case H -> GLFW.GLFW_KEY_H;
                case V -> GLFW.GLFW_KEY_V;
            };
            // Trace for a key held three ticks: tick 1 add returns true, ticks 2 and 3 return
            // false, a tick with the key up removes it, and the next press returns true again.
            if (InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), keyCode)) {
                return HELD_KEYS.add(key);
            }
            HELD_KEYS.remove(key);
            return false;
        }
    }
}
