// Stand-in for Touhou Little Maid's chat bubble manager (not the real class): a maid's speech bubbles are printed.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostOutput;

import net.minecraft.network.chat.Component;

public class ChatBubbleManager {
    private final EntityMaid maid;

    public ChatBubbleManager(EntityMaid maid) {
        this.maid = maid;
    }

    public void addTextChatBubble(Component text) {
        HostOutput.print("[say " + maid.m_5446_().getString() + "] " + text.getString());
    }
}
