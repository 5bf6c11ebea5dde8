// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag (not the real class).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) {
        this.value = value;
    }

    public long m_7046_() {
        return value;
    }

    @Override
    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
