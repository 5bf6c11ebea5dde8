// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener (not the real one).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
