package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Finds loaded entities in the client level. */
public final class ClientEntityLookup {
    private ClientEntityLookup() {
    }

    @Nullable
    public static EntityMaid findMaid(UUID maidUuid) {
        Minecraft minecraft = Minecraft.m_91087_();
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
