// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.TamableAnimal (not the real class): owner and
// sitting pose.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    private UUID ownerUuid;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public UUID m_21805_() {
        return ownerUuid;
    }

    public void m_21816_(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    /**
     * Only records the UUID; Minecraft also marks the animal tame.
     */
    public void m_21828_(Player player) {
        this.ownerUuid = player.m_20148_();
    }

    /**
     * Matches by UUID even when the owner is not loaded; Minecraft compares with the loaded owner.
     */
    public boolean m_21830_(LivingEntity entity) {
        return entity != null && entity.m_20148_().equals(ownerUuid);
    }

    public LivingEntity m_269323_() {
        return ownerUuid == null || m_9236_() == null
                ? null : m_9236_().m_46003_(ownerUuid);
    }

    public boolean m_21827_() {
        return inSittingPose;
    }

    public void m_21837_(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        inSittingPose = tag.m_128471_("Sitting");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
        tag.m_128379_("Sitting", inSittingPose);
    }
}
