package com.example.maidmarriage.data;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Where a child maid comes from: whether she was born, her mother and father (maid or player), the two players
 * whose child she is, the maid who raised her, and her chosen name.
 */
public record ChildLineageData(
        boolean bornMaid,
        Optional<UUID> mother,
        Optional<UUID> father,
        Optional<UUID> parentA,
        Optional<UUID> parentB,
        Optional<UUID> grandParent,
        Optional<String> customNameJson) {
    public static final Codec<ChildLineageData> CODEC =
            CompoundTag.CODEC.xmap(ChildLineageData::fromTag, ChildLineageData::toTag);

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("BornMaid", bornMaid);
        mother.ifPresent(id -> tag.m_128362_("Mother", id));
        father.ifPresent(id -> tag.m_128362_("Father", id));
        parentA.ifPresent(id -> tag.m_128362_("ParentA", id));
        parentB.ifPresent(id -> tag.m_128362_("ParentB", id));
        grandParent.ifPresent(id -> tag.m_128362_("GrandParent", id));
        customNameJson.ifPresent(name -> tag.m_128359_("NameJson", name));
        return tag;
    }

    private static ChildLineageData fromTag(CompoundTag tag) {
        return new ChildLineageData(tag.m_128471_("BornMaid"), ChildStateData.uuid(tag, "Mother"),
                ChildStateData.uuid(tag, "Father"), ChildStateData.uuid(tag, "ParentA"),
                ChildStateData.uuid(tag, "ParentB"), ChildStateData.uuid(tag, "GrandParent"),
                tag.m_128441_("NameJson") ? Optional.of(tag.m_128461_("NameJson")) : Optional.empty());
    }
}
