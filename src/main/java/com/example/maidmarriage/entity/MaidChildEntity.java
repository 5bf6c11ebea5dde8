/*
 * Models a child maid whose growth lives in two task-data records: ChildStateData holds ticks and
 * stage, and ChildLineageData holds parents and name. Each update builds a new record and writes
 * it back with setAndSyncData. The per-call override adds one tick and recomputes the stage unless
 * growth is paused. The static helpers read the same records from any EntityMaid and treat a
 * missing record or an unregistered key as an adult with no parents.
 */
package com.example.maidmarriage.entity;

import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.ChildLineageData;
import com.example.maidmarriage.data.ChildStateData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.init.ModItems;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A maid born to players, who grows up through four stages over {@code childGrowthDays} game days, the first
 * three a third of that time each. While she wears the growth-pause hairpin she does not grow.
 */
public class MaidChildEntity extends EntityMaid {
    private static final long DAY_TICKS = 24_000L;

    public enum GrowthStage {
        INFANT,
        JUVENILE,
        CHILD,
        ADULT
    }

    public MaidChildEntity(EntityType<? extends MaidChildEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Matches the stored stage name against the enum. A missing record and an unknown name both
     * count as ADULT.
     */
    public static GrowthStage resolveGrowthStage(EntityMaid maid) {
        ChildStateData state = childState(maid);
        if (state == null) {
            return GrowthStage.ADULT;
        }
        return Stream.of(GrowthStage.values()).filter(stage -> stage.name().equals(state.growthStage()))
                .findFirst().orElse(GrowthStage.ADULT);
    }

    /** Re-evaluates a child's stage at once, after a bauble such as the hairpin was put on or taken off. */
    public static void refreshChildLifecycleAfterBaubleChange(EntityMaid maid) {
        // Keeps the tick count and recomputes only the stage, so a stage that no longer matches
        // the ticks is corrected without adding growth.
        ChildStateData state = childState(maid);
        if (state != null) {
            maid.setAndSyncData(ModTaskData.CHILD_STATE_DATA, state.withGrowth(state.growthTicks(),
                    stageFor(state.growthTicks()).name()));
        }
    }

    public static boolean isGrowthPaused(EntityMaid maid) {
        return maid.getMaidBauble().contains(ModItems.GROWTH_PAUSE_HAIRPIN.get());
    }

    /**
     * Splits the configured total into thirds by integer division. With 3 days the total is 72,000
     * ticks, and 30,000 ticks gives 30,000*3/72,000 = 1, which is JUVENILE. Ticks at or past the
     * total give ADULT, and a setting below 1 day is raised to 1.
     */
    private static GrowthStage stageFor(long growthTicks) {
        long total = Math.max(1, ModConfigs.childGrowthDays()) * DAY_TICKS;
        if (growthTicks >= total) {
            return GrowthStage.ADULT;
        }
        return GrowthStage.values()[(int) (growthTicks * 3 / total)];
    }

    /** Records who the child's players are: the two parents, the one who bore her, and the maid who raises her. */
    public void setPlayerParents(UUID parentA, UUID parentB, UUID mother, @Nullable UUID caregiver) {
        // Whichever of parentA and parentB is not the mother becomes the father; if the mother
        // matches neither, parentA is taken. mother must be non-null because equals is called on
        // it.
        UUID father = mother.equals(parentA) ? parentB : parentA;
        setAndSyncData(ModTaskData.CHILD_LINEAGE_DATA, new ChildLineageData(lineage().bornMaid(), Optional.of(mother),
                Optional.of(father), Optional.of(parentA), Optional.of(parentB), Optional.ofNullable(caregiver),
                lineage().customNameJson()));
        // The parents are copied into the state record as well, because isParentOfMaid checks both
        // records.
        ChildStateData state = state();
        setAndSyncData(ModTaskData.CHILD_STATE_DATA, new ChildStateData(state.growthTicks(), state.growthStage(),
                state.childNameConfirmed(), Optional.of(mother), Optional.of(father), state.customNameJson()));
    }

    public void applyBornMaidTraits() {
        ChildLineageData lineage = lineage();
        setAndSyncData(ModTaskData.CHILD_LINEAGE_DATA, new ChildLineageData(true, lineage.mother(), lineage.father(),
                lineage.parentA(), lineage.parentB(), lineage.grandParent(), lineage.customNameJson()));
    }

    public void prepareNewbornInfant(long gameTime) {
        // Sets the ticks to zero and the stage to INFANT and keeps the name flag, parents and name
        // from the current state.
        setAndSyncData(ModTaskData.CHILD_STATE_DATA, state().withGrowth(0L, GrowthStage.INFANT.name()));
    }

    public void inheritModelFromMother(EntityMaid mother) {
        setModelId(mother.getModelId());
    }

    public void syncChildStateToClient() {
        setAndSyncData(ModTaskData.CHILD_STATE_DATA, state());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        ChildStateData state = childState(this);
        // Returns before growing when the level check holds, when there is no state record, or
        // while the hairpin is among the baubles. Paused growth therefore keeps its tick count.
        if (m_9236_().m_5776_() || state == null || isGrowthPaused(this)) {
            return;
        }
        // Each call adds one tick and recomputes the stage from the new count, so the child
        // reaches ADULT once the ticks reach the configured total.
        long grown = state.growthTicks() + 1;
        setAndSyncData(ModTaskData.CHILD_STATE_DATA, state.withGrowth(grown, stageFor(grown).name()));
    }

    /**
     * When nothing is stored, falls back to a not-born record with every field empty, so the
     * setters can copy fields from it.
     */
    private ChildLineageData lineage() {
        ChildLineageData lineage = getData(ModTaskData.CHILD_LINEAGE_DATA);
        return lineage != null ? lineage : new ChildLineageData(false, Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    private ChildStateData state() {
        ChildStateData state = childState(this);
        return state != null ? state : new ChildStateData(0L, GrowthStage.INFANT.name(), false, Optional.empty(),
                Optional.empty(), Optional.empty());
    }

    public static boolean shouldStayChild(EntityMaid maid) {
        return resolveGrowthStage(maid) != GrowthStage.ADULT;
    }

    public static boolean isParentOfMaid(EntityMaid maid, UUID playerId) {
        // Guards against the key still being null before task data has been registered.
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
