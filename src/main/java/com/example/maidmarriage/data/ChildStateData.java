/*
 * Holds a child maid's growth state as an immutable record and turns it into a compound tag and
 * back, so the codec built on that tag can save and load it. The optional parents and name are
 * written only when present and come back empty when their key is absent. The uuid helper does
 * that check for both this record and ChildLineageData.
 */
package com.example.maidmarriage.data;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A child maid's growth: ticks grown, her stage name, whether her name is settled, and her parents. */
public record ChildStateData(
        long growthTicks,
        String growthStage,
        boolean childNameConfirmed,
        Optional<UUID> mother,
        Optional<UUID> father,
        Optional<String> customNameJson) {
    public static final Codec<ChildStateData> CODEC = CompoundTag.CODEC.xmap(ChildStateData::fromTag, ChildStateData::toTag);

    /**
     * Returns a copy with a new tick count and stage name. The name flag, parents and name are
     * kept, so growth updates change only these two fields.
     */
    public ChildStateData withGrowth(long ticks, String stage) {
        return new ChildStateData(ticks, stage, childNameConfirmed, mother, father, customNameJson);
    }

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("GrowthTicks", growthTicks);
        tag.m_128359_("GrowthStage", growthStage);
        tag.m_128379_("NameConfirmed", childNameConfirmed);
        mother.ifPresent(id -> tag.m_128362_("Mother", id));
        father.ifPresent(id -> tag.m_128362_("Father", id));
        customNameJson.ifPresent(name -> tag.m_128359_("NameJson", name));
        return tag;
    }

    private static ChildStateData fromTag(CompoundTag tag) {
        // NameJson is checked before it is read, so a saved tag without a name decodes to an empty
        // Optional instead of a string.
        return new ChildStateData(tag.m_128454_("GrowthTicks"), tag.m_128461_("GrowthStage"),
                tag.m_128471_("NameConfirmed"), uuid(tag, "Mother"), uuid(tag, "Father"),
                tag.m_128441_("NameJson") ? Optional.of(tag.m_128461_("NameJson")) : Optional.empty());
    }

    /**
     * Reads a UUID only when the guard call on the key succeeds and returns empty otherwise.
     * ChildLineageData reuses it for its own keys.
     */
    static Optional<UUID> uuid(CompoundTag tag, String key) {
        return tag.m_128403_(key) ? Optional.of(tag.m_128342_(key)) : Optional.empty();
    }
}
