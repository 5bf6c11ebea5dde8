// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.Vec3 (not the real class).
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82498_(float xRot, float yRot) {
        // Minecraft computes this with float sine-table lookups, so results may differ slightly.
        double yaw = -yRot * (Math.PI / 180.0D) - Math.PI;
        double pitch = -xRot * (Math.PI / 180.0D);
        double horizontal = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 m_82546_(Vec3 other) {
        return new Vec3(f_82479_ - other.f_82479_, f_82480_ - other.f_82480_, f_82481_ - other.f_82481_);
    }

    public Vec3 add(Vec3 other) {
        return new Vec3(f_82479_ + other.f_82479_, f_82480_ + other.f_82480_, f_82481_ + other.f_82481_);
    }

    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    public Vec3 m_82541_() {
        double length = Math.sqrt(f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_);
        return length < 1.0E-4D ? ZERO : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    public double m_165925_() {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    @Override
    public String toString() {
        // Minecraft prints full doubles; this rounds to two decimals.
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", f_82479_, f_82480_, f_82481_);
    }
}
