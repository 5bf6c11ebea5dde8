/*
 * Network message that carries a match id and a float score. Encode writes the UUID and then the
 * float, and decode reads them back in that same order.
 */
package com.example.maidmarriage.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class SubmitPlayerRomanceRhythmPayload {
    private final UUID matchId;
    private final float score;

    public SubmitPlayerRomanceRhythmPayload(UUID matchId, float score) {
        this.matchId = matchId;
        this.score = score;
    }

    public UUID matchId() {
        return matchId;
    }

    public float score() {
        return score;
    }

    public static void encode(SubmitPlayerRomanceRhythmPayload msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.matchId);
        buf.writeFloat(msg.score);
    }

    public static SubmitPlayerRomanceRhythmPayload decode(FriendlyByteBuf buf) {
        // Argument order matters here because the UUID must be consumed from the buffer before
        // readFloat runs.
        return new SubmitPlayerRomanceRhythmPayload(buf.m_130259_(), buf.readFloat());
    }
}
