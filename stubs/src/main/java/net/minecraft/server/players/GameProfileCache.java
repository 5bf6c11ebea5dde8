// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.GameProfileCache (not the real class): the profiles
// of every player who has joined.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public Optional<GameProfile> m_11002_(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }
}
