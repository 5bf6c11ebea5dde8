package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "maidmarriage", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaidMoodBoundaryManager {

    public enum ActionType {
        PET_HEAD("pet_head"),
        HUG("hug"),
        KISS("kiss");

        private final String key;

        ActionType(String key) {
            this.key = key;
        }
    }

    /**
     * These values live in the maid's persistent data, so they are saved with the entity.
     */
    private static final String TAG_WORK_FATIGUE_TICKS = "maidmarriage_work_fatigue_ticks";
    private static final String TAG_WORK_STREAK_UNITS = "maidmarriage_work_streak_units";
    private static final String TAG_REST_RECOVER_TICKS = "maidmarriage_rest_recover_ticks";
    private static final String TAG_PET_SPAM_WINDOW_UNTIL = "maidmarriage_boundary_pet_window_until";
    private static final String TAG_PET_SPAM_COUNT = "maidmarriage_boundary_pet_count";

    /**
     * Fatigue is checked every 200 ticks, which is 10 seconds.
     */
    private static final int WORK_CHECK_INTERVAL_TICKS = 200;
    /**
     * 6000 ticks, which is 5 minutes at 20 ticks per second.
     */
    private static final int WORK_FATIGUE_UNIT_TICKS = 30 * 20 * 10;
    /**
     * 12000 ticks, which is 10 minutes.
     */
    private static final int REST_RECOVER_UNIT_TICKS = 10 * 60 * 20;
    private static final int PET_SPAM_WINDOW_TICKS = 30 * 20;
    /**
     * A delay of 0 makes the feedback fire at the end of the player's next tick.
     */
    private static final int BOUNDARY_FEEDBACK_DELAY_TICKS = 0;
    private static final int BOUNDARY_ATTACK_TRIGGER_COUNT = 3;
    private static final int BOUNDARY_ATTACK_WINDOW_TICKS = 10 * 60 * 20;
    private static final int BOUNDARY_ATTACK_TIMEOUT_TICKS = 2 * 60 * 20;
    private static final int BOUNDARY_ATTACK_DIALOGUE_COUNT = 3;
    private static final float BOUNDARY_ATTACK_MAX_DAMAGE = 1.0F;
    private static final double KNOCKBACK_STRENGTH = 0.85D;
    private static final double BOUNDARY_ATTACK_SPEED = 1.15D;

    /**
     * All three maps are keyed per player or pair, so a new entry replaces an older one.
     */
    private static final Map<UUID, PendingBoundaryFeedback> PENDING_BOUNDARY_FEEDBACK = new ConcurrentHashMap<>();
    private static final Map<BoundaryPair, BoundaryRejectCount> BOUNDARY_REJECT_COUNTS = new ConcurrentHashMap<>();
    private static final Map<UUID, BoundaryAttackState> ACTIVE_BOUNDARY_ATTACKS = new ConcurrentHashMap<>();

    private MaidMoodBoundaryManager() {
    }

    public static boolean tryRejectIntimateAction(ServerPlayer player, Object maidObject, ActionType actionType) {
        if (!(maidObject instanceof EntityMaid maid)) {
            return false;
        }
        return tryRejectIntimateActionInternal(player, maid, actionType);
    }

    private static boolean tryRejectIntimateActionInternal(ServerPlayer player, EntityMaid maid, ActionType actionType) {
        if (player == null || maid == null || actionType == null || maid.m_9236_().m_5776_()) {
            return false;
        }
        MaidMoodManager.ensureDailyMood(maid);

        boolean grief = MaidMoodManager.hasChildLossGrief(maid);
        MaidMoodData.MoodState mood = MaidMoodManager.state(maid);
        // The ordinal comparisons depend on the declaration order of MoodState. Only moods ranked
        // below NORMAL can reject, unless grief is active. An accepted head pat still refreshes
        // the spam window without counting, so steady petting in a good mood keeps the window open
        // without raising the count.
        if (!grief && mood.ordinal() >= MaidMoodData.MoodState.NORMAL.ordinal()) {
            if (actionType == ActionType.PET_HEAD) {
                updatePetSpamCounter(maid, false);
            }
            return false;
        }

        int chance = grief ? 100 : rejectionChance(maid, actionType, mood);
        // The chance is a percentage checked against a roll of 0 to 99. A chance of 100, as with
        // grief, always rejects, and a chance of 0 never does.
        if (chance <= 0 || maid.m_217043_().m_188503_(100) >= chance) {
            return false;
        }

        MaidMoodManager.addMood(maid, -1);
        RomanceSleepManager.speakSingleLineWithChat(maid, dialogueKey(actionType, grief, mood));
        scheduleBoundaryFeedback(player, maid);
        return true;
    }

    /**
     * Despite the name, this has no time check. With valid inputs it always rejects, costs 1 mood
     * and schedules the push-back.
     */
    public static boolean rejectCrankRequestIfTooEarly(ServerPlayer player, EntityMaid maid) {
        if (player == null || maid == null || maid.m_9236_().m_5776_()) {
            return false;
        }
        MaidMoodManager.ensureDailyMood(maid);
        MaidMoodManager.addMood(maid, -1);
        scheduleBoundaryFeedback(player, maid);
        return true;
    }

    @SubscribeEvent
    public static void onMaidTick(MaidTickEvent event) {
        EntityMaid maid = event.getMaid();

        if (maid == null || maid.m_9236_().m_5776_()) {
            return;
        }
        tickBoundaryAttackForMaid(maid);

        // Attacks are ticked on every maid tick, but fatigue only on multiples of the interval.
        if (maid.f_19797_ % WORK_CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        tickWorkFatigue(maid);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof EntityMaid maid)) {
            return;
        }
        BoundaryAttackState state = ACTIVE_BOUNDARY_ATTACKS.get(player.m_20148_());
        // The map is keyed by player, so this also checks that the damage comes from the maid that
        // owns the attack. The damage is capped, never raised.
        if (state == null || !player.m_20148_().equals(state.playerUuid()) || !maid.m_20148_().equals(state.maidUuid())) {
            return;
        }
        event.setAmount(Math.min(event.getAmount(), BOUNDARY_ATTACK_MAX_DAMAGE));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handlers run only at the END phase and only on the server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        handlePendingBoundaryFeedback(player);
        tickBoundaryAttack(player);
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null || !isSorryMessage(event.getRawText())) {
            return;
        }
        if (stopBoundaryAttack(player, true)) {
            // Chat is cancelled only when an attack was actually stopped. Otherwise "sorry" is
            // sent as normal.
            event.setCanceled(true);
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.boundary_attack.stopped"));
        }
    }

    private static void handlePendingBoundaryFeedback(ServerPlayer player) {
        PendingBoundaryFeedback pending = PENDING_BOUNDARY_FEEDBACK.get(player.m_20148_());
        if (pending == null || player.m_9236_().m_46467_() < pending.dueGameTime()) {
            return;
        }
        // This removes the entry only if it is still the one just read, so a newer schedule put in
        // meanwhile survives.
        PENDING_BOUNDARY_FEEDBACK.remove(player.m_20148_(), pending);

        EntityMaid maid = findMaidByUuid(player.m_284548_(), pending.maidUuid());
        stopAdultInteractionIfNeeded(player, maid);
        if (maid == null || !maid.m_6084_()) {
            return;
        }
        pushPlayerAway(player, maid);
        playBoundaryFeedback(player, maid);
        recordBoundaryKnockback(player, maid);
    }

    private static int rejectionChance(EntityMaid maid, ActionType actionType, MaidMoodData.MoodState mood) {
        int base = switch (actionType) {
            case PET_HEAD -> mood == MaidMoodData.MoodState.DEPRESSED ? 25 : 10;
            case HUG -> mood == MaidMoodData.MoodState.DEPRESSED ? 50 : 30;
            case KISS -> mood == MaidMoodData.MoodState.DEPRESSED ? 85 : 60;
        };
        if (actionType != ActionType.PET_HEAD) {
            return base;
        }
        // Repeated head pats within the spam window raise the chance
        int spamCount = updatePetSpamCounter(maid, true);
        // Worked example: a depressed maid has base 25. The third pat inside the window gives
        // count 3, so the chance is 25 + 2 * 15 = 55. The first pat adds nothing, and the clamp at
        // 95 means a pat is never certain to be rejected.
        return Mth.m_14045_(base + Math.max(0, spamCount - 1) * 15, 0, 95);
    }

    private static int updatePetSpamCounter(EntityMaid maid, boolean increment) {
        CompoundTag tag = maid.getPersistentData();
        long now = maid.m_9236_().m_46467_();
        long windowUntil = tag.m_128454_(TAG_PET_SPAM_WINDOW_UNTIL);
        // The window slides. Every call pushes its end 600 ticks past now, so the count resets
        // only after 30 seconds with no pat. A missing tag reads as 0, which is always in the
        // past, so the first pat starts from zero.
        if (windowUntil < now) {
            tag.m_128405_(TAG_PET_SPAM_COUNT, 0);
        }
        tag.m_128356_(TAG_PET_SPAM_WINDOW_UNTIL, now + PET_SPAM_WINDOW_TICKS);
        int count = Math.max(0, tag.m_128451_(TAG_PET_SPAM_COUNT));
        if (increment) {
            count++;
            tag.m_128405_(TAG_PET_SPAM_COUNT, count);
        }
        return count;
    }

    private static void pushPlayerAway(ServerPlayer player, EntityMaid maid) {
        Vec3 direction = player.m_20182_().m_82546_(maid.m_20182_());
        // Players standing on the maid would give a zero vector that cannot be normalised. In that
        // case the direction falls back to one built from the maid's yaw.
        if (direction.m_165925_() < 0.0001D) {
            direction = Vec3.m_82498_(0.0F, maid.m_146908_());
        }
        Vec3 knockback = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_)
                .m_82541_()
                .m_82490_(KNOCKBACK_STRENGTH);
        player.m_5997_(knockback.f_82479_, 0.12D, knockback.f_82481_);
        // This flags the player so the new motion reaches the client. The push is horizontal with
        // a fixed 0.12 upward lift.
        player.f_19864_ = true;
    }

    private static void scheduleBoundaryFeedback(ServerPlayer player, EntityMaid maid) {
        PENDING_BOUNDARY_FEEDBACK.put(
                player.m_20148_(),
                new PendingBoundaryFeedback(maid.m_20148_(), player.m_9236_().m_46467_() + BOUNDARY_FEEDBACK_DELAY_TICKS)
        );
    }

    private static void stopAdultInteractionIfNeeded(ServerPlayer player, EntityMaid maid) {
        if (MaidHugManager.isInteractionState(maid, player)) {
            MaidHugManager.forceStopInteraction(player, maid);
        }
    }

    private static EntityMaid findMaidByUuid(ServerLevel level, UUID maidUuid) {
        if (level == null || maidUuid == null) {
            return null;
        }
        Entity entity = level.m_8791_(maidUuid);
        return entity instanceof EntityMaid maid ? maid : null;
    }

    private record PendingBoundaryFeedback(UUID maidUuid, long dueGameTime) {
    }

    private record BoundaryPair(UUID maidUuid, UUID playerUuid) {
    }

    private record BoundaryRejectCount(int count, long windowUntilGameTime) {
    }

    private record BoundaryAttackState(
            UUID playerUuid,
            UUID maidUuid,
            MeleeAttackGoal attackGoal,
            boolean previousHomeMode,
            long timeoutGameTime
    ) {
    }

    private static void playBoundaryFeedback(ServerPlayer player, EntityMaid maid) {
        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12314_,
                SoundSource.PLAYERS,
                0.75F,
                1.25F
        );
        level.m_5594_(
                null,
                maid.m_20183_(),
                SoundEvents.f_12507_,
                SoundSource.NEUTRAL,
                0.55F,
                1.15F
        );
        level.m_8767_(
                ParticleTypes.f_123797_,
                player.m_20185_(),
                player.m_20227_(0.65D),
                player.m_20189_(),
                6,
                0.18D,
                0.18D,
                0.18D,
                0.02D
        );
    }

    private static void recordBoundaryKnockback(ServerPlayer player, EntityMaid maid) {
        BoundaryPair pair = new BoundaryPair(maid.m_20148_(), player.m_20148_());
        long now = player.m_9236_().m_46467_();
        // Counts are kept per maid and player pair. Each knockback moves the window end to 10
        // minutes after now, so three knockbacks with gaps under 10 minutes start an attack. The
        // entry is removed on trigger, so the next attack needs three more.
        BoundaryRejectCount count = BOUNDARY_REJECT_COUNTS.compute(pair, (key, existing) -> {
            if (existing == null || existing.windowUntilGameTime() < now) {
                return new BoundaryRejectCount(1, now + BOUNDARY_ATTACK_WINDOW_TICKS);
            }
            return new BoundaryRejectCount(existing.count() + 1, now + BOUNDARY_ATTACK_WINDOW_TICKS);
        });
        if (count == null || count.count() < BOUNDARY_ATTACK_TRIGGER_COUNT) {
            return;
        }
        BOUNDARY_REJECT_COUNTS.remove(pair);
        startBoundaryAttack(player, maid);
    }

    private static void startBoundaryAttack(ServerPlayer player, EntityMaid maid) {
        if (player == null || maid == null || !maid.m_6084_() || player.m_9236_() != maid.m_9236_()) {
            return;
        }
        // Any attack already running for this player is ended first. This restores the previous
        // maid's home mode before the new state is recorded.
        stopBoundaryAttack(player, false);
        stopAdultInteractionIfNeeded(player, maid);

        MeleeAttackGoal attackGoal = new MeleeAttackGoal(maid, BOUNDARY_ATTACK_SPEED, true);
        maid.f_21345_.m_25352_(1000, attackGoal);
        // The home mode is captured before it is switched off on the next line. Cleanup restores
        // this value, so swapping the two lines would lose the owner's setting.
        ACTIVE_BOUNDARY_ATTACKS.put(player.m_20148_(), new BoundaryAttackState(
                player.m_20148_(),
                maid.m_20148_(),
                attackGoal,
                maid.isHomeModeEnable(),
                player.m_9236_().m_46467_() + BOUNDARY_ATTACK_TIMEOUT_TICKS
        ));
        maid.setHomeModeEnable(false);
        makeMaidAttackPlayer(maid, player);
        RomanceSleepManager.speakSingleLineWithChat(maid, randomBoundaryAttackDialogueKey(maid));
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.boundary_attack.hint"));
    }

    private static String randomBoundaryAttackDialogueKey(EntityMaid maid) {
        // Picks one of start.1 to start.3.
        return "dialogue.maidmarriage.boundary_attack.start." + (maid.m_217043_().m_188503_(BOUNDARY_ATTACK_DIALOGUE_COUNT) + 1);
    }

    private static void tickBoundaryAttack(ServerPlayer player) {
        BoundaryAttackState state = ACTIVE_BOUNDARY_ATTACKS.get(player.m_20148_());
        if (state == null) {
            return;
        }
        EntityMaid maid = findMaidByUuid(player.m_284548_(), state.maidUuid());
        if (maid == null || !maid.m_6084_() || !player.m_6084_() || player.m_9236_() != maid.m_9236_() || player.m_9236_().m_46467_() > state.timeoutGameTime()) {
            stopBoundaryAttack(player, false);
            return;
        }
        makeMaidAttackPlayer(maid, player);
    }

    private static void tickBoundaryAttackForMaid(EntityMaid maid) {
        if (ACTIVE_BOUNDARY_ATTACKS.isEmpty() || !(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (Map.Entry<UUID, BoundaryAttackState> entry : ACTIVE_BOUNDARY_ATTACKS.entrySet()) {
            BoundaryAttackState state = entry.getValue();
            if (!maid.m_20148_().equals(state.maidUuid())) {
                continue;
            }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (player == null || player.m_9236_() != maid.m_9236_() || !player.m_6084_() || level.m_46467_() > state.timeoutGameTime()) {
                // Removing by key and state lets only one cleanup path win, whether this one or
                // stopBoundaryAttack. This maid-side path also covers players who have gone
                // offline, because their player tick no longer runs.
                if (ACTIVE_BOUNDARY_ATTACKS.remove(entry.getKey(), state)) {
                    cleanupBoundaryAttack(maid, state, null, false);
                }
            }
        }
    }

    private static void makeMaidAttackPlayer(EntityMaid maid, ServerPlayer player) {
        maid.m_6710_(player);
        maid.m_6274_().m_21879_(MemoryModuleType.f_26372_, player);
        maid.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(player, (float) BOUNDARY_ATTACK_SPEED, 2));
        maid.m_6274_().m_21889_(Activity.f_37988_);
        // This is a squared distance, so 2.25 means 1.5 blocks.
        if (maid.m_20280_(player) > 2.25D) {
            maid.m_21573_().m_5624_(player, BOUNDARY_ATTACK_SPEED);
        }
    }

    private static boolean stopBoundaryAttack(ServerPlayer player, boolean apologized) {
        // The state is removed before cleanup so it runs once. This returns true whenever an
        // attack was active.
        BoundaryAttackState state = ACTIVE_BOUNDARY_ATTACKS.remove(player.m_20148_());
        if (state == null) {
            return false;
        }
        EntityMaid maid = findMaidByUuid(player.m_284548_(), state.maidUuid());
        if (maid != null) {
            cleanupBoundaryAttack(maid, state, player, apologized);
        }
        return true;
    }

    private static void cleanupBoundaryAttack(EntityMaid maid, BoundaryAttackState state, ServerPlayer player, boolean apologized) {
        maid.f_21345_.m_25363_(state.attackGoal());
        // The target is cleared only if it is still the attacked player.
        if (maid.m_5448_() != null && maid.m_5448_().m_20148_().equals(state.playerUuid())) {
            maid.m_6710_(null);
        }
        maid.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        maid.m_21573_().m_26573_();
        maid.setHomeModeEnable(state.previousHomeMode());
        if (apologized && player != null) {
            RomanceSleepManager.speakSingleLineWithChat(maid, "dialogue.maidmarriage.boundary_attack.stop");
        }
    }

    private static boolean isSorryMessage(String rawText) {
        // The text must be exactly "sorry", ignoring case and surrounding whitespace.
        return rawText != null && rawText.trim().equalsIgnoreCase("sorry");
    }

    private static String dialogueKey(ActionType actionType, boolean grief, MaidMoodData.MoodState mood) {
        if (grief) {
            return switch (actionType) {
                case PET_HEAD -> "dialogue.maidmarriage.boundary.grief.pet_head";
                case HUG -> "dialogue.maidmarriage.boundary.grief.hug";
                case KISS -> "dialogue.maidmarriage.boundary.grief.kiss";
            };
        }
        // Example: "dialogue.maidmarriage.boundary.hug.general".
        String moodKey = mood == MaidMoodData.MoodState.DEPRESSED ? "depressed" : "general";
        return "dialogue.maidmarriage.boundary." + actionType.key + "." + moodKey;
    }

    private static void tickWorkFatigue(EntityMaid maid) {
        // Maids kept as children skip fatigue entirely and keep their tags.
        if (MaidChildEntity.shouldStayChild(maid)) {
            return;
        }

        CompoundTag tag = maid.getPersistentData();
        // When fatigue is disabled, all three tags are cleared so that enabling it later starts
        // fresh. Maids whose owner is not a player are treated as enabled.
        if (!isWorkFatigueEnabledForOwner(maid)) {
            tag.m_128473_(TAG_WORK_FATIGUE_TICKS);
            tag.m_128473_(TAG_WORK_STREAK_UNITS);
            tag.m_128473_(TAG_REST_RECOVER_TICKS);
            return;
        }

        if (isWorking(maid)) {
            tag.m_128473_(TAG_REST_RECOVER_TICKS);
            // Each working check adds 200 ticks. Thirty checks reach 6000, and the remainder
            // carries into the next unit.
            int fatigueTicks = Math.max(0, tag.m_128451_(TAG_WORK_FATIGUE_TICKS)) + WORK_CHECK_INTERVAL_TICKS;
            if (fatigueTicks < WORK_FATIGUE_UNIT_TICKS) {
                tag.m_128405_(TAG_WORK_FATIGUE_TICKS, fatigueTicks);
                return;
            }

            tag.m_128405_(TAG_WORK_FATIGUE_TICKS, fatigueTicks - WORK_FATIGUE_UNIT_TICKS);
            // Mood cost per completed unit: units 1 to 2 cost 1, units 3 to 5 cost 2, and 6 or
            // more cost 3. One more is added below NORMAL, so the cost is at most 4.
            int continuousUnits = Math.max(1, tag.m_128451_(TAG_WORK_STREAK_UNITS) + 1);
            tag.m_128405_(TAG_WORK_STREAK_UNITS, continuousUnits);
            int moodCost = Mth.m_14045_(1 + continuousUnits / 3, 1, 3);
            if (MaidMoodManager.state(maid).ordinal() < MaidMoodData.MoodState.NORMAL.ordinal()) {
                moodCost++;
            }
            MaidMoodManager.addMood(maid, -moodCost);
            return;
        }

        // When the maid is not working, the streak resets and fatigue drains 400 ticks per check,
        // twice the rate it builds.
        tag.m_128473_(TAG_WORK_STREAK_UNITS);
        int fatigueTicks = Math.max(0, tag.m_128451_(TAG_WORK_FATIGUE_TICKS));
        if (fatigueTicks > 0) {
            tag.m_128405_(TAG_WORK_FATIGUE_TICKS, Math.max(0, fatigueTicks - WORK_CHECK_INTERVAL_TICKS * 2));
        }

        // Rest progress only accumulates below HAPPY. Otherwise it is discarded.
        if (!isResting(maid) || MaidMoodManager.state(maid).ordinal() >= MaidMoodData.MoodState.HAPPY.ordinal()) {
            tag.m_128473_(TAG_REST_RECOVER_TICKS);
            return;
        }

        int restTicks = Math.max(0, tag.m_128451_(TAG_REST_RECOVER_TICKS)) + WORK_CHECK_INTERVAL_TICKS;
        // Sixty resting checks (12000 ticks) give +1 mood. The counter restarts at 0 and any
        // excess is dropped.
        if (restTicks >= REST_RECOVER_UNIT_TICKS) {
            tag.m_128405_(TAG_REST_RECOVER_TICKS, 0);
            MaidMoodManager.addMood(maid, 1);
        } else {
            tag.m_128405_(TAG_REST_RECOVER_TICKS, restTicks);
        }
    }

    private static boolean isWorking(EntityMaid maid) {
        return maid.getScheduleDetail() == Activity.f_37980_
                && !maid.m_5803_()
                && !maid.isMaidInSittingPose()
                && !maid.m_20159_()
                && !MaidHugManager.isInteractionState(maid, MaidHugManager.getInteractionPlayer(maid));
    }

    private static boolean isWorkFatigueEnabledForOwner(EntityMaid maid) {
        return !(maid.m_269323_() instanceof Player owner) || RomanceSleepManager.resolveWorkFatigueEnabled(owner);
    }

    /**
     * This is not the exact negation of isWorking. A riding maid on the work schedule counts as
     * neither working nor resting.
     */
    private static boolean isResting(EntityMaid maid) {
        return maid.m_5803_() || maid.isMaidInSittingPose() || maid.getScheduleDetail() != Activity.f_37980_;
    }
}
