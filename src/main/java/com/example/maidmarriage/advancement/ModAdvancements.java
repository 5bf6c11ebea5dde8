/*
 * Grants the childbirth advancement by looking it up on the player's server and awarding its
 * "childbirth" criterion to that player.
 */
package com.example.maidmarriage.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Grants the mod's advancements, which only code can trigger. */
public final class ModAdvancements {
    private static final ResourceLocation CHILDBIRTH = new ResourceLocation("maidmarriage", "childbirth");

    private ModAdvancements() {
    }

    public static void grantChildbirth(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(CHILDBIRTH);
        // With no advancement under maidmarriage:childbirth, the grant does nothing and reports
        // nothing.
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "childbirth");
        }
    }
}
