// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths (not the real enum): folders under the game
// directory, which is the system property "maidmarriage.gameDir" or "run".
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("maidmarriage.gameDir", "run")).resolve(relative).toAbsolutePath();
    }
}
