// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag (not the real class).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) {
        this.value = value;
    }

    public double m_7061_() {
        return value;
    }

    @Override
    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
