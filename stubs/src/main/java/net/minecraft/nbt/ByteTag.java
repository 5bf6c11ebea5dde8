// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag (not the real class).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) {
        this.value = value;
    }

    public byte m_7063_() {
        return value;
    }

    @Override
    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
