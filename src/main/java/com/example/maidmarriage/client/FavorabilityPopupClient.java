/*
 * Shows client-side feedback for a change in a maid's favorability. It finds the maid among the
 * client's loaded entities by UUID and spawns particles around it, adding a sound when the change
 * is a loss. A zero change, a null UUID or a maid that is not loaded produces nothing.
 */
package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "maidmarriage", value = Dist.CLIENT)
public final class FavorabilityPopupClient {
    private FavorabilityPopupClient() {
    }

    public static void show(UUID maidUuid, int delta) {
        if (maidUuid == null || delta == 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        EntityMaid maid = findMaid(minecraft, maidUuid);
        if (maid != null) {
            spawnParticles(minecraft, maid, delta);
        }
    }

    private static void spawnParticles(Minecraft minecraft, EntityMaid maid, int delta) {
        // Returns before any particle or sound when the client has no f_91073_ to spawn into.
        if (minecraft.f_91073_ == null) {
            return;
        }
        // Gains and losses use separate particle counts: m_14045_ over |delta| with bounds 1 and
        // 6, or over four times |delta| with bounds 8 and 24.
        int count = delta > 0 ? Mth.m_14045_(Math.abs(delta), 1, 6) : Mth.m_14045_(Math.abs(delta) * 4, 8, 24);
        for (int i = 0; i < count; i++) {
            // Each offset uses a fresh m_188500_ value from the maid's m_217043_. Subtracting 0.5
            // before scaling by 0.45 centres the x and z spread on the maid, and y starts 0.95
            // above the maid's position.
            double offsetX = (maid.m_217043_().m_188500_() - 0.5D) * 0.45D;
            double offsetY = 0.95D + maid.m_217043_().m_188500_() * 0.35D;
            double offsetZ = (maid.m_217043_().m_188500_() - 0.5D) * 0.45D;
            double speedY = 0.015D + maid.m_217043_().m_188500_() * 0.015D;
            // Every particle for a gain uses one type. For a loss, the index picks the type: i =
            // 0, 4, 8 use the first, raised a further 0.15; i = 2, 6, 10 use the second, with a
            // small sideways drift taken from the offsets; every odd i uses the third.
            if (delta > 0) {
                minecraft.f_91073_.m_7106_(
                        ParticleTypes.f_123750_,
                        maid.m_20185_() + offsetX,
                        maid.m_20186_() + offsetY,
                        maid.m_20189_() + offsetZ,
                        0.0D,
                        speedY,
                        0.0D
                );
            } else if (i % 4 == 0) {
                minecraft.f_91073_.m_7106_(
                        ParticleTypes.f_123792_,
                        maid.m_20185_() + offsetX,
                        maid.m_20186_() + offsetY + 0.15D,
                        maid.m_20189_() + offsetZ,
                        0.0D,
                        speedY,
                        0.0D
                );
            } else if (i % 2 == 0) {
                minecraft.f_91073_.m_7106_(
                        ParticleTypes.f_123762_,
                        maid.m_20185_() + offsetX,
                        maid.m_20186_() + offsetY,
                        maid.m_20189_() + offsetZ,
                        offsetX * 0.03D,
                        speedY * 0.4D,
                        offsetZ * 0.03D
                );
            } else {
                minecraft.f_91073_.m_7106_(
                        ParticleTypes.f_123798_,
                        maid.m_20185_() + offsetX,
                        maid.m_20186_() + offsetY,
                        maid.m_20189_() + offsetZ,
                        0.0D,
                        speedY,
                        0.0D
                );
            }
        }
        // The sound plays once per loss, after all the particles, at the maid's position. Gains
        // are silent.
        if (delta < 0) {
            minecraft.f_91073_.m_7785_(
                    maid.m_20185_(),
                    maid.m_20186_(),
                    maid.m_20189_(),
                    SoundEvents.f_12507_,
                    SoundSource.NEUTRAL,
                    0.75F,
                    0.85F,
                    false
            );
        }
    }

    /**
     * Scans every entity that m_104735_ returns and matches on UUID, so the cost grows with the
     * number of loaded entities. Returns null when the client has no f_91073_ or when the maid is
     * not loaded.
     */
    static EntityMaid findMaid(Minecraft minecraft, UUID maidUuid) {
        if (minecraft == null || minecraft.f_91073_ == null || maidUuid == null) {
            return null;
        }
        for (Entity candidate : minecraft.f_91073_.m_104735_()) {
            if (candidate instanceof EntityMaid maid && maidUuid.equals(candidate.m_20148_())) {
                return maid;
            }
        }
        return null;
    }
}
