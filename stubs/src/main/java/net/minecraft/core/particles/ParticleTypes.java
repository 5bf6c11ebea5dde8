// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes (not the real class): the constants
// the mod spawns, named after their fields since particles are only printed here.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("particle.f_123750_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("particle.f_123762_");
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("particle.f_123792_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("particle.f_123797_");
    public static final SimpleParticleType f_123798_ = new SimpleParticleType("particle.f_123798_");

    private ParticleTypes() {
    }
}
