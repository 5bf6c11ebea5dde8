// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (not the real class): goals, target, look
// control and navigation as plain state.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /**
     * Stores the target directly; Forge's Mob first posts LivingChangeTargetEvent, which can
     * cancel or replace it.
     */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }
}
