// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig (not the real class).
package net.minecraftforge.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
