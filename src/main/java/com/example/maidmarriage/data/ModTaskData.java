package com.example.maidmarriage.data;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataRegister;

import net.minecraft.resources.ResourceLocation;

/**
 * Keys of the data HeartPact keeps on Touhou Little Maid's maids. They stay null until Touhou Little Maid asks
 * the mod's extension to register its task data.
 */
public final class ModTaskData {
    public static TaskDataKey<RelationshipProgressData> RELATIONSHIP_PROGRESS_DATA;
    public static TaskDataKey<MarriageData> MARRIAGE_DATA;
    public static TaskDataKey<MaidMoodData> MOOD_DATA;
    public static TaskDataKey<ChildLineageData> CHILD_LINEAGE_DATA;
    public static TaskDataKey<ChildStateData> CHILD_STATE_DATA;

    private ModTaskData() {
    }

    public static void register(TaskDataRegister register) {
        RELATIONSHIP_PROGRESS_DATA = register.register(id("relationship_progress"), RelationshipProgressData.CODEC);
        MARRIAGE_DATA = register.register(id("marriage"), MarriageData.CODEC);
        MOOD_DATA = register.register(id("mood"), MaidMoodData.CODEC);
        CHILD_LINEAGE_DATA = register.register(id("child_lineage"), ChildLineageData.CODEC);
        CHILD_STATE_DATA = register.register(id("child_state"), ChildStateData.CODEC);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("maidmarriage", path);
    }
}
