/*
 * Keeps one flag for whether a maid's confession was accepted and saves it under
 * ConfessionCompleted through a compound-tag codec. EMPTY is the not-yet-confessed value that
 * callers start from.
 */
package com.example.maidmarriage.data;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** How far a maid's romance has progressed beyond favorability: whether her confession was accepted. */
public record RelationshipProgressData(boolean confessionCompleted) {
    public static final RelationshipProgressData EMPTY = new RelationshipProgressData(false);
    public static final Codec<RelationshipProgressData> CODEC =
            CompoundTag.CODEC.xmap(RelationshipProgressData::fromTag, RelationshipProgressData::toTag);

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("ConfessionCompleted", confessionCompleted);
        return tag;
    }

    private static RelationshipProgressData fromTag(CompoundTag tag) {
        return new RelationshipProgressData(tag.m_128471_("ConfessionCompleted"));
    }
}
