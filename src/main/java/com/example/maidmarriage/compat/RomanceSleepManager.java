/*
 * Holds the romance settings and the path that shows a maid's spoken line. Both resolvers return
 * the shared ModConfigs value, whatever player is passed.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.config.ModConfigs;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Per-player romance settings and the maid's spoken lines. */
public final class RomanceSleepManager {
    private RomanceSleepManager() {
    }

    public static boolean resolveHaremMode(Player player) {
        return ModConfigs.haremMode();
    }

    public static boolean resolveWorkFatigueEnabled(Player player) {
        return ModConfigs.workFatigueEnabled();
    }

    /** The maid says the line in her chat bubble, and her owner reads it in chat. */
    public static void speakSingleLineWithChat(EntityMaid maid, String key) {
        // When m_269323_ is not a ServerPlayer, the bubble gets a component made from the bare key
        // via m_237115_, and no chat line is sent.
        ServerPlayer owner = maid.m_269323_() instanceof ServerPlayer player ? player : null;
        Component line = owner == null ? Component.m_237115_(key) : DialogueScriptManager.componentForPlayer(owner, key);
        maid.getChatBubbleManager().addTextChatBubble(line);
        if (owner != null) {
            owner.m_213846_(DialogueScriptManager.componentForPlayer(owner, "message.maidmarriage.maid_says",
                    maid.m_5446_(), line));
        }
    }
}
