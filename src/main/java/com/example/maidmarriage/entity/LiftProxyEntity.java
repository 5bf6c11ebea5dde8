/*
 * Proxy entity that holds an EntityMaid at an anchor point above a carrier Player, which is the
 * entity from m_20202_ when that is a Player. On each m_8119_ call it moves itself to
 * computeAnchorPosition, and m_19956_ puts a maid passenger on that same point, so proxy and maid
 * coincide. On the server the proxy removes itself when the carrier is gone or fails m_6084_, or
 * when no maid rides it. m_20351_ then clears the maid's LIFT action. find resolves a proxy from a
 * stored UUID.
 */
package com.example.maidmarriage.entity;

import com.example.maidmarriage.compat.MaidActionState;
import com.example.maidmarriage.compat.MaidLiftManager;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class LiftProxyEntity extends Entity {

    private static final double HEAD_OFFSET_Y = 0.1D;
    private static final double CROUCH_OFFSET_Y = -0.2D;

    public LiftProxyEntity(EntityType<? extends LiftProxyEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19850_ = false;
        this.m_6842_(true);
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Sets the constructor's flags again on every call so they still hold if anything else has
        // changed them since spawning.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(true);

        Player player = this.getCarrierPlayer();
        if (player == null || !player.m_6084_()) {
            // Only the server discards the proxy; the client waits for the server's removal
            // instead of removing it locally.
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            // Returning here skips positioning, which would need a carrier.
            return;
        }

        Vec3 anchorPos = computeAnchorPosition(player);
        this.m_6034_(anchorPos.f_82479_, anchorPos.f_82480_, anchorPos.f_82481_);
        this.m_146922_(player.m_146908_());
        this.m_5616_(player.m_146908_());
        this.m_146926_(0.0F);

        // The proxy only exists to carry a maid; drop it once no maid rides it
        if (!this.m_9236_().f_46443_ && this.m_20197_().stream().noneMatch(EntityMaid.class::isInstance)) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        Player player = this.getCarrierPlayer();
        if (passenger instanceof EntityMaid && player != null) {
            Vec3 anchorPos = computeAnchorPosition(player);
            // Uses the same anchor as m_8119_, so the maid sits exactly where the proxy is, not at
            // a default seat offset.
            callback.m_20372_(passenger, anchorPos.f_82479_, anchorPos.f_82480_, anchorPos.f_82481_);
            return;
        }
        // Passengers that are not maids, or any passenger once the carrier is gone, fall back to
        // the default placement.
        super.m_19956_(passenger, callback);
    }

    // However a maid gets off the proxy (put down, or dropped when the carrier is gone), she is no longer lifted.
    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // The LIFT state is cleared only on the server side.
        if (passenger instanceof EntityMaid maid && !this.m_9236_().f_46443_) {
            MaidActionState.stop(maid, MaidActionState.Action.LIFT);
        }
    }

    @Override
    public double m_6049_() {
        return 0.0D;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_20145_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so the client can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Nullable
    public Player getCarrierPlayer() {
        return this.m_20202_() instanceof Player player ? player : null;
    }

    public static Vec3 computeAnchorPosition(Player player) {
        // Example: with m_20186_ 64.0, m_20206_ 1.8 and a lift height of 0.5, y is 66.3, and 66.1
        // once the m_6047_ offset applies.
        double y = player.m_20186_() + player.m_20206_() + MaidLiftManager.resolveLiftHeight(player);
        if (player.m_6047_()) {
            y += CROUCH_OFFSET_Y;
        }
        return new Vec3(player.m_20185_(), y, player.m_20189_());
    }

    @Nullable
    public static LiftProxyEntity find(ServerLevel level, @Nullable UUID proxyId) {
        // A null id short-circuits to null without a level lookup.
        if (proxyId == null) {
            return null;
        }
        Entity entity = level.m_8791_(proxyId);
        // Returns null when no entity has that UUID or the entity found is of another type.
        return entity instanceof LiftProxyEntity proxy ? proxy : null;
    }
}
