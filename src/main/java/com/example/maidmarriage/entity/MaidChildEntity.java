package com.example.maidmarriage.entity;

import com.example.maidmarriage.data.ChildLineageData;
import com.example.maidmarriage.data.ChildStateData;
import com.example.maidmarriage.data.ModTaskData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A maid born to players, who grows up through four stages. */
public class MaidChildEntity extends EntityMaid {
    public enum GrowthStage {
        INFANT,
        JUVENILE,
        CHILD,
        ADULT
    }

    public MaidChildEntity(EntityType<? extends MaidChildEntity> type, Level level) {
        super(type, level);
    }

    public static GrowthStage resolveGrowthStage(EntityMaid maid) {
        ChildStateData state = childState(maid);
        if (state == null) {
            return GrowthStage.ADULT;
        }
        return Stream.of(GrowthStage.values()).filter(stage -> stage.name().equals(state.growthStage()))
                .findFirst().orElse(GrowthStage.ADULT);
    }

    public static boolean shouldStayChild(EntityMaid maid) {
        return resolveGrowthStage(maid) != GrowthStage.ADULT;
    }

    public static boolean isParentOfMaid(EntityMaid maid, UUID playerId) {
        ChildLineageData lineage = ModTaskData.CHILD_LINEAGE_DATA == null ? null
                : maid.getData(ModTaskData.CHILD_LINEAGE_DATA);
        ChildStateData state = childState(maid);
        Stream<Optional<UUID>> parents = Stream.concat(
                lineage == null ? Stream.empty()
                        : Stream.of(lineage.mother(), lineage.father(), lineage.parentA(), lineage.parentB()),
                state == null ? Stream.empty() : Stream.of(state.mother(), state.father()));
        return parents.anyMatch(parent -> parent.filter(playerId::equals).isPresent());
    }

    private static ChildStateData childState(EntityMaid maid) {
        return ModTaskData.CHILD_STATE_DATA == null ? null : maid.getData(ModTaskData.CHILD_STATE_DATA);
    }
}
