/*
 * Network message that carries an optional maid UUID and a story flag. Encode writes a presence
 * boolean before the UUID, so decode knows whether a UUID follows.
 */
package com.example.maidmarriage.network.payload;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;

public class ToggleHugPosePayload {
    @Nullable
    private final UUID maidUuid;
    private final boolean storyTriggered;

    /**
     * Sets storyTriggered to false for callers that only name a maid.
     */
    public ToggleHugPosePayload(@Nullable UUID maidUuid) {
        this(maidUuid, false);
    }

    public ToggleHugPosePayload(@Nullable UUID maidUuid, boolean storyTriggered) {
        this.maidUuid = maidUuid;
        this.storyTriggered = storyTriggered;
    }

    @Nullable
    public UUID maidUuid() {
        return maidUuid;
    }

    public boolean storyTriggered() {
        return storyTriggered;
    }

    public static void encode(ToggleHugPosePayload msg, FriendlyByteBuf buf) {
        // The presence flag lets a null UUID travel as a single boolean. Decode reads this flag
        // first, so it must be written before the UUID and the story flag.
        buf.writeBoolean(msg.maidUuid != null);
        if (msg.maidUuid != null) {
            buf.m_130077_(msg.maidUuid);
        }
        buf.writeBoolean(msg.storyTriggered);
    }

    public static ToggleHugPosePayload decode(FriendlyByteBuf buf) {
        boolean has = buf.readBoolean();
        UUID maidUuid = has ? buf.m_130259_() : null;
        return new ToggleHugPosePayload(maidUuid, buf.readBoolean());
    }
}
