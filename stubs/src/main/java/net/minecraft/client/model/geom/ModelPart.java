// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelPart (not the real class): its rotations.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
}
