// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager (not the real interface).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);
}
