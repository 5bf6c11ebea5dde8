package com.example.maidmarriage.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Client to server: the player pressed the pet-head key, or else the interaction key, at the maid. */
public record MaidActionKeyPayload(UUID maidUuid, boolean petHead) {
    public static void encode(MaidActionKeyPayload msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.maidUuid);
        buf.writeBoolean(msg.petHead);
    }

    public static MaidActionKeyPayload decode(FriendlyByteBuf buf) {
        return new MaidActionKeyPayload(buf.m_130259_(), buf.readBoolean());
    }
}
