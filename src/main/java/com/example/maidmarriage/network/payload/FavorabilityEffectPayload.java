/*
 * Carries a maid's UUID and a favorability change from server to client. Both are written as the
 * UUID followed by an int, and decode must read them back in that same order.
 */
package com.example.maidmarriage.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class FavorabilityEffectPayload {
    private final UUID maidUuid;
    private final int delta;

    public FavorabilityEffectPayload(UUID maidUuid, int delta) {
        this.maidUuid = maidUuid;
        this.delta = delta;
    }

    public UUID maidUuid() {
        return maidUuid;
    }

    public int delta() {
        return delta;
    }

    public static void encode(FavorabilityEffectPayload msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.maidUuid);
        buf.writeInt(msg.delta);
    }

    public static FavorabilityEffectPayload decode(FriendlyByteBuf buf) {
        return new FavorabilityEffectPayload(buf.m_130259_(), buf.readInt());
    }
}
