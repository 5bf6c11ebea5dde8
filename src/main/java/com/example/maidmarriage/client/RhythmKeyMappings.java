package com.example.maidmarriage.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** The client's key mappings: F9 opens the emotion test panel for the maid under the crosshair. */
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
        private ClientTicks() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            while (EMOTION_ACTION_TEST.m_90859_()) {
                EmotionActionTestScreen.open(minecraft);
            }
            EmotionAnimationState.tick(minecraft);
        }
    }
}
