/*
 * Toggles carrying a child maid for a server player: one call picks her up and the next puts her
 * down. handleCarryToggle first checks the maid and the player's right to her. It then either ends
 * a carry this same player holds, or, when the maid qualifies, spawns a LiftProxyEntity that rides
 * the player while the maid rides the proxy.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.entity.LiftProxyEntity;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.init.ModEntities;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** A player picks up their child maid, who then rides a lift proxy above their head, and puts her down again. */
public final class MaidCarryChildManager {
    private MaidCarryChildManager() {
    }

    public static void handleCarryToggle(ServerPlayer player, UUID maidId) {
        // The request is refused unless the entity found for maidId is an EntityMaid that passes
        // m_6084_, and the player either passes m_21830_ or is her parent. This check comes before
        // both branches, so putting her down needs it too.
        if (!(player.m_284548_().m_8791_(maidId) instanceof EntityMaid maid) || !maid.m_6084_()
                || !(maid.m_21830_(player) || MaidChildEntity.isParentOfMaid(maid, player.m_20148_()))) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.interaction.not_owner"));
            return;
        }
        // Only a proxy whose carrier is this same player counts as a carry to end; a maid on
        // another player's proxy falls through to the pick-up checks below.
        if (maid.m_20202_() instanceof LiftProxyEntity proxy && proxy.getCarrierPlayer() == player) {
            maid.m_8127_();
            proxy.m_146870_();
            // She is set 0.5 blocks along x from the player at the player's height, after leaving
            // the proxy and the proxy's removal.
            maid.m_6034_(player.m_20185_() + 0.5D, player.m_20186_(), player.m_20189_());
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.carry.put_down",
                    maid.m_5446_()));
            return;
        }
        if (!MaidChildEntity.shouldStayChild(maid) || maid.m_20159_()
                || !MaidHugManager.inRange(player, maid, MaidHugManager.INTERACTION_RANGE_SQR)) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.carry.unavailable",
                    maid.m_5446_()));
            return;
        }
        // The proxy is spawned at the player's position and made to ride the player before the
        // maid rides it; this stacking is what lifts her above the player.
        LiftProxyEntity proxy = ModEntities.LIFT_PROXY.get().m_20615_(player.m_284548_());
        proxy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        player.m_284548_().m_7967_(proxy);
        proxy.m_20329_(player);
        maid.m_20329_(proxy);
        MaidActionState.start(maid, MaidActionState.Action.LIFT);
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.carry.pick_up",
                maid.m_5446_()));
    }
}
