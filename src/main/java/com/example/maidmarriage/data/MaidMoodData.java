/*
 * Stores a maid's mood as four plain fields and bridges them to the core MoodState, which holds
 * the rules. toCore and fromCore copy the fields one by one. state() maps the core level onto the
 * local enum by name. The codec writes each field under a fixed key. EMPTY is built by passing
 * MoodState.initial() through fromCore.
 */
package com.example.maidmarriage.data;

import com.example.maidmarriage.core.mood.MoodLevel;
import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/**
 * A maid's stored mood: the value, the day it was rolled, the last meaningful interaction and child-loss grief.
 * The rules live in {@link com.example.maidmarriage.core.mood.MoodState}; this is its saved form.
 */
public record MaidMoodData(int moodValue, long moodDay, long lastInteractionDay, boolean childLossGrief) {
    public static final MaidMoodData EMPTY = fromCore(com.example.maidmarriage.core.mood.MoodState.initial());
    public static final Codec<MaidMoodData> CODEC = CompoundTag.CODEC.xmap(MaidMoodData::fromTag, MaidMoodData::toTag);

    /**
     * Mirrors MoodLevel constant for constant. of looks up by name, so renaming or adding a
     * constant in one enum but not the other makes valueOf throw IllegalArgumentException.
     */
    public enum MoodState {
        DEPRESSED,
        GENERAL,
        NORMAL,
        HAPPY,
        LOVE;

        public static MoodState of(MoodLevel level) {
            return valueOf(level.name());
        }
    }

    /**
     * Builds a core state on each call and takes its level, so the band is derived from the stored
     * value rather than stored itself.
     */
    public MoodState state() {
        return MoodState.of(toCore().level());
    }

    public com.example.maidmarriage.core.mood.MoodState toCore() {
        return new com.example.maidmarriage.core.mood.MoodState(moodValue, moodDay, lastInteractionDay, childLossGrief);
    }

    public static MaidMoodData fromCore(com.example.maidmarriage.core.mood.MoodState mood) {
        return new MaidMoodData(mood.value(), mood.rolledDay(), mood.lastMeaningfulInteractionDay(), mood.childLossGrief());
    }

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("MoodValue", moodValue);
        tag.m_128356_("MoodDay", moodDay);
        tag.m_128356_("LastInteractionDay", lastInteractionDay);
        tag.m_128379_("ChildLossGrief", childLossGrief);
        return tag;
    }

    private static MaidMoodData fromTag(CompoundTag tag) {
        return new MaidMoodData(tag.m_128451_("MoodValue"), tag.m_128454_("MoodDay"),
                tag.m_128454_("LastInteractionDay"), tag.m_128471_("ChildLossGrief"));
    }
}
