// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection (not the real enum).
package net.minecraftforge.network;

/**
 * Forge's LOGIN_TO_SERVER and LOGIN_TO_CLIENT are absent here.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
