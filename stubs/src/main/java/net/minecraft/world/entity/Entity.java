// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (not the real class): identity, position,
// rotation, level, Forge persistent data, riding and removal kept as plain state; no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private CompoundTag persistentData = new CompoundTag();
    private boolean removed;
    private boolean invisible;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private String customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public int f_19797_;
    public boolean f_19794_;
    public boolean f_19850_ = true;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Component m_5446_() {
        // A plain literal of the custom name or type description, without the team formatting and
        // hover text Minecraft adds.
        return Component.m_237113_(customName != null ? customName : type.description());
    }

    public Component getDisplayName() {
        return m_5446_();
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public float m_20206_() {
        return type.height();
    }

    public double m_20227_(double scale) {
        return y + m_20206_() * scale;
    }

    /**
     * Always 85% of the type height; in Minecraft 0.85 is only the default eye ratio, and players,
     * for example, stand with eyes at 1.62 rather than 1.53.
     */
    public double m_20188_() {
        return y + m_20206_() * 0.85D;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float xRot() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float yHeadRot() {
        return yHeadRot;
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    public void m_5997_(double dx, double dy, double dz) {
        deltaMovement = deltaMovement.add(new Vec3(dx, dy, dz));
        hostconsole.HostOutput.print("[push] " + m_5446_().getString() + " " + new Vec3(dx, dy, dz));
    }

    public Vec3 deltaMovement() {
        return deltaMovement;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        m_20153_();
        m_8127_();
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6087_() {
        return true;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_142391_() {
        return true;
    }

    public double m_6049_() {
        return 0.0D;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new Packet<>() {
        };
    }

    public boolean m_20329_(Entity newVehicle) {
        // Refuses only itself and null; Minecraft also refuses the vehicle already ridden and
        // vehicles or riders that reject the pairing, where this returns true after dismounting
        // and remounting.
        if (newVehicle == this || newVehicle == null) {
            return false;
        }
        m_8127_();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.m_19956_(this, Entity::m_6034_);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity previous = vehicle;
            vehicle = null;
            previous.m_20351_(this);
        }
    }

    protected void m_20351_(Entity passenger) {
        passengers.remove(passenger);
    }

    public void m_20153_() {
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    protected void m_19956_(Entity passenger, MoveFunction callback) {
        callback.m_20372_(passenger, x, y + m_20206_() * 0.75D + passenger.m_6049_(), z);
    }

    /** Moves every passenger to its riding place, as the level does after each tick. */
    public void positionRiders() {
        for (Entity passenger : m_20197_()) {
            m_19956_(passenger, Entity::m_6034_);
            passenger.positionRiders();
        }
    }

    /**
     * Only counts the tick; none of Minecraft's base tick, such as movement, fire, water or portal
     * handling, runs here.
     */
    public void m_8119_() {
        f_19797_++;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys differ from Minecraft's, which stores position as a Pos list and rotation as a
        // Rotation list, so tags don't carry over between the two; pitch, head yaw and motion are
        // not saved at all.
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.putFloat("YRot", yRot);
        if (customName != null) {
            tag.m_128359_("CustomName", customName);
        }
        tag.m_128365_("ForgeData", persistentData.copy());
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = tag.m_128342_("UUID");
        m_6034_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot");
        customName = tag.m_128441_("CustomName") ? tag.m_128461_("CustomName") : null;
        persistentData = tag.m_128469_("ForgeData").copy();
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return m_5446_().getString() + "[" + uuid + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }
}
