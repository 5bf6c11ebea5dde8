// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag (not the real class).
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) {
        this.value = value;
    }

    @Override
    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
