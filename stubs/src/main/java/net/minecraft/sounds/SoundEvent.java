// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent (not the real class): a named sound.
package net.minecraft.sounds;

public record SoundEvent(String name) {
    @Override
    public String toString() {
        return name;
    }
}
