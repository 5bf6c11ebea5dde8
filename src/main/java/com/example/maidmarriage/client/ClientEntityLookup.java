/*
 * Finds a loaded maid by UUID in the running client, by handing the Minecraft instance to
 * FavorabilityPopupClient.findMaid; the result may be null.
 */
package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Finds loaded entities in the client level. */
public final class ClientEntityLookup {
    private ClientEntityLookup() {
    }

    @Nullable
    public static EntityMaid findMaid(UUID maidUuid) {
        return FavorabilityPopupClient.findMaid(Minecraft.m_91087_(), maidUuid);
    }
}
