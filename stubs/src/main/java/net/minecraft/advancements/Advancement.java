// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.Advancement (not the real class): an id and the
// names of its criteria, read from data/<namespace>/advancements/<path>.json.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record Advancement(ResourceLocation id, Set<String> criteria) {
}
