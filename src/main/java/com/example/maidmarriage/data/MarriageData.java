/*
 * Records a maid's marriage as an immutable record saved through a compound-tag codec. EMPTY means
 * not married, no spouse and -1 as the time. The spouse key is written only when a spouse is
 * present.
 */
package com.example.maidmarriage.data;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Whether a maid is married, to whom and since which game tick. */
public record MarriageData(boolean married, Optional<UUID> spouse, long marriedGameTime) {
    public static final MarriageData EMPTY = new MarriageData(false, Optional.empty(), -1L);
    public static final Codec<MarriageData> CODEC = CompoundTag.CODEC.xmap(MarriageData::fromTag, MarriageData::toTag);

    /**
     * True only when the flag is set, the id is non-null and the id equals the stored spouse. A
     * stored spouse with married false still gives false, and a null id never throws.
     */
    public boolean isMarriedWith(UUID playerId) {
        return married && playerId != null && spouse.filter(playerId::equals).isPresent();
    }

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Married", married);
        spouse.ifPresent(id -> tag.m_128362_("Spouse", id));
        tag.m_128356_("MarriedGameTime", marriedGameTime);
        return tag;
    }

    private static MarriageData fromTag(CompoundTag tag) {
        return new MarriageData(tag.m_128471_("Married"),
                tag.m_128403_("Spouse") ? Optional.of(tag.m_128342_("Spouse")) : Optional.empty(),
                tag.m_128454_("MarriedGameTime"));
    }
}
