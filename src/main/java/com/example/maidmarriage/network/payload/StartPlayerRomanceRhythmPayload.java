/*
 * Network message that carries a match id, an opponent UUID and an opponent name. The encode and
 * decode methods are paired static codecs, and decode must read the fields in exactly the order
 * encode wrote them.
 */
package com.example.maidmarriage.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class StartPlayerRomanceRhythmPayload {
    /**
     * Both encode and decode use this constant, so the two ends apply the same 64-character cap to
     * the opponent name.
     */
    private static final int MAX_OPPONENT_NAME_LENGTH = 64;

    private final UUID matchId;
    private final UUID opponentUuid;
    private final String opponentName;

    public StartPlayerRomanceRhythmPayload(UUID matchId, UUID opponentUuid, String opponentName) {
        this.matchId = matchId;
        this.opponentUuid = opponentUuid;
        this.opponentName = opponentName;
    }

    public UUID matchId() {
        return matchId;
    }

    public UUID opponentUuid() {
        return opponentUuid;
    }

    public String opponentName() {
        return opponentName;
    }

    public static void encode(StartPlayerRomanceRhythmPayload msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.matchId);
        buf.m_130077_(msg.opponentUuid);
        buf.m_130072_(msg.opponentName, MAX_OPPONENT_NAME_LENGTH);
    }

    public static StartPlayerRomanceRhythmPayload decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first UUID read becomes matchId and the
        // second becomes opponentUuid, which mirrors the write order in encode.
        return new StartPlayerRomanceRhythmPayload(
                buf.m_130259_(),
                buf.m_130259_(),
                buf.m_130136_(MAX_OPPONENT_NAME_LENGTH));
    }
}
