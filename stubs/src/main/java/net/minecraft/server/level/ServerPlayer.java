// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (not the real class): the server side
// of a connected player; the messages it is sent are printed and kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import hostconsole.HostOutput;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    private final List<String> messages = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.server = server;
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    /**
     * Keeps the text for receivedMessages and prints it instead of sending a chat packet to the
     * client as Minecraft does.
     */
    public void m_213846_(Component message) {
        String text = message.getString();
        messages.add(text);
        HostOutput.print("[chat " + m_36316_().getName() + "] " + text);
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Action-bar text is only printed and never stored, so receivedMessages leaves it out.
        if (actionBar) {
            HostOutput.print("[actionbar " + m_36316_().getName() + "] " + message.getString());
        } else {
            m_213846_(message);
        }
    }

    public List<String> receivedMessages() {
        return List.copyOf(messages);
    }
}
