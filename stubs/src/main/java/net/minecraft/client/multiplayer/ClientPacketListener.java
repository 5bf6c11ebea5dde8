// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener (not the real class).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
