// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (not the real class).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return m_11259_(uuid);
    }

    /**
     * Returns an unmodifiable copy, unlike Minecraft, which hands back its live player list.
     */
    public List<ServerPlayer> m_11314_() {
        return List.copyOf(players);
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
