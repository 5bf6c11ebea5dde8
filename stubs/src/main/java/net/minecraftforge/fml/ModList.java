// Stand-in for Forge 47's net.minecraftforge.fml.ModList (not the real class): the mods the host has loaded, with
// their versions.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * Forge's ModList has no such method; its mods come from the loader.
     */
    public void add(String modId, String version) {
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        IModInfo info = () -> artifactVersion;
        mods.put(modId, new ModContainer() {
            @Override
            public IModInfo getModInfo() {
                return info;
            }
        });
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
