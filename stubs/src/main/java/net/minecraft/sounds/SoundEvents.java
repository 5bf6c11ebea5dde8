// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents (not the real class): the constants the mod
// plays, named after their fields since sound is only printed here.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_11752_ = new SoundEvent("sound.f_11752_");
    public static final SoundEvent f_12314_ = new SoundEvent("sound.f_12314_");
    public static final SoundEvent f_12507_ = new SoundEvent("sound.f_12507_");
    public static final SoundEvent f_144243_ = new SoundEvent("sound.f_144243_");

    private SoundEvents() {
    }
}
