package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Client side of head pats: finds the maid the player is looking at. */
public final class PetHeadClientHandler {
    private PetHeadClientHandler() {
    }

    @Nullable
    public static EntityMaid resolveCrosshairMaid(Minecraft minecraft) {
        return minecraft != null && minecraft.f_91076_ instanceof EntityMaid maid && maid.m_6084_() ? maid : null;
    }
}
