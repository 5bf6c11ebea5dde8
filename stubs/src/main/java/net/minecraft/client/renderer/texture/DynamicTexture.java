// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.DynamicTexture (not the real class).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage image;

    public DynamicTexture(NativeImage image) {
        this.image = image;
    }

    public NativeImage image() {
        return image;
    }
}
