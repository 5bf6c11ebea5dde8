/*
 * Serializes the three parts of the intimacy record in a fixed order: the hug map, then the
 * resting set, then the action map. Each part is prefixed by its size, and decode reads the parts
 * back in the same order into new HashMap and HashSet instances.
 */
package com.example.maidmarriage.network.payload;

import com.example.maidmarriage.compat.MaidActionState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server to clients: who hugs a maid (and the game tick the hug began), who rests on a maid's lap, and each maid's
 * intimate action.
 */
public record IntimacyStatePayload(
        Map<UUID, Long> huggingPlayers,
        Set<UUID> restingPlayers,
        Map<UUID, MaidActionState.Entry> maidActions) {

    public static void encode(IntimacyStatePayload msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.huggingPlayers.size());
        msg.huggingPlayers.forEach((player, start) -> buf.m_130077_(player).writeLong(start));
        writeIds(msg.restingPlayers, buf);
        buf.m_130130_(msg.maidActions.size());
        msg.maidActions.forEach((maid, entry) -> {
            buf.m_130077_(maid);
            // An action is sent as its ordinal, so client and server need the same order of Action
            // constants. Decode indexes values() with it, and an out-of-range ordinal throws
            // ArrayIndexOutOfBoundsException.
            buf.m_130130_(entry.action().ordinal());
            buf.writeLong(entry.startGameTime());
        });
    }

    public static IntimacyStatePayload decode(FriendlyByteBuf buf) {
        Map<UUID, Long> hugging = new HashMap<>();
        // The loop counts down from the received size, so a size of zero or less reads no entries.
        // If a UUID appears twice, its later value wins.
        for (int count = buf.m_130242_(); count > 0; count--) {
            hugging.put(buf.m_130259_(), buf.readLong());
        }
        Set<UUID> resting = readIds(buf);
        Map<UUID, MaidActionState.Entry> actions = new HashMap<>();
        for (int count = buf.m_130242_(); count > 0; count--) {
            actions.put(buf.m_130259_(), new MaidActionState.Entry(
                    MaidActionState.Action.values()[buf.m_130242_()], buf.readLong()));
        }
        return new IntimacyStatePayload(hugging, resting, actions);
    }

    private static void writeIds(Set<UUID> ids, FriendlyByteBuf buf) {
        buf.m_130130_(ids.size());
        ids.forEach(buf::m_130077_);
    }

    private static Set<UUID> readIds(FriendlyByteBuf buf) {
        Set<UUID> ids = new HashSet<>();
        for (int count = buf.m_130242_(); count > 0; count--) {
            ids.add(buf.m_130259_());
        }
        return ids;
    }
}
