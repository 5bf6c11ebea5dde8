// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager (not the real class): the
// registered textures by id; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void m_118513_(ResourceLocation id) {
        textures.remove(id);
    }

    public AbstractTexture texture(ResourceLocation id) {
        return textures.get(id);
    }
}
