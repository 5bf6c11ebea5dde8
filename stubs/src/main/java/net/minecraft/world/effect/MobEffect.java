// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect (not the real class); its id is the one
// it was registered under.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory category() {
        return category;
    }

    public int color() {
        return color;
    }

    @Override
    public String toString() {
        Object id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
