// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (not the real class): the console's
// client player, shown messages printed.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import hostconsole.HostOutput;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        HostOutput.print("[" + (actionBar ? "actionbar " : "chat ") + m_36316_().getName() + "] " + message.getString());
    }
}
