package com.example.maidmarriage.client;

import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.StartPlayerRomanceRhythmPayload;
import com.example.maidmarriage.network.payload.SubmitPlayerRomanceRhythmPayload;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The players' romance rhythm round: beats come at a fixed tempo and the player hits the configured key on them.
 * The score, the share of beats hit, goes to the server when the round ends; leaving early gives 0.
 */
public final class PlayerRomanceRhythmScreen extends Screen {
    private static final int BEAT_INTERVAL_TICKS = 10;
    // 240 ticks: past the server's 160-tick minimum for a positive score, well before its 1200-tick timeout.
    private static final int BEATS = 24;
    private static final int HIT_WINDOW_TICKS = 2;

    private final UUID matchId;
    private int ticks;
    private int hits;
    private int lastHitBeat;

    private PlayerRomanceRhythmScreen(StartPlayerRomanceRhythmPayload payload) {
        super(Component.m_237110_("gui.maidmarriage.player_rhythm.title", payload.opponentName()));
        this.matchId = payload.matchId();
    }

    public static void open(StartPlayerRomanceRhythmPayload payload) {
        if (ModConfigs.rhythmAlwaysSkip()) {
            submit(payload.matchId(), 0.0F);
        } else {
            Minecraft.m_91087_().m_91152_(new PlayerRomanceRhythmScreen(payload));
        }
    }

    @Override
    public void m_86600_() {
        if (++ticks >= BEATS * BEAT_INTERVAL_TICKS + HIT_WINDOW_TICKS) {
            finish((float) hits / BEATS);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE && ModConfigs.rhythmHitKey() == ModConfigs.RhythmHitKey.SPACE) {
            hit();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && ModConfigs.rhythmHitKey() == ModConfigs.RhythmHitKey.LEFT_MOUSE) {
            hit();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 40, 0xFFFFFFFF);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(currentBeat() > 0 ? "♥" : "·"),
                this.f_96543_ / 2, 70, 0xFFFF6FA8);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("gui.maidmarriage.player_rhythm.hits", hits, BEATS),
                this.f_96543_ / 2, 100, 0xFFE0E0E0);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.maidmarriage.player_rhythm.hint."
                + ModConfigs.rhythmHitKey().name().toLowerCase(Locale.ROOT)), this.f_96543_ / 2, 120, 0xFF989EAF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        finish(0.0F);
    }

    // A hit counts once for the beat whose window holds it; a miss counts nothing.
    private void hit() {
        int beat = currentBeat();
        if (beat > lastHitBeat) {
            hits++;
            lastHitBeat = beat;
        }
    }

    // The beat whose hit window holds the current tick, or 0 between beats.
    private int currentBeat() {
        int beat = Math.round((float) ticks / BEAT_INTERVAL_TICKS);
        return beat >= 1 && beat <= BEATS && Math.abs(ticks - beat * BEAT_INTERVAL_TICKS) <= HIT_WINDOW_TICKS ? beat : 0;
    }

    private void finish(float score) {
        submit(matchId, score);
        this.f_96541_.m_91152_(null);
    }

    private static void submit(UUID matchId, float score) {
        if (ClientNetworkState.canSendToServer()) {
            ModNetworking.CHANNEL.sendToServer(new SubmitPlayerRomanceRhythmPayload(matchId, score));
        }
    }
}
