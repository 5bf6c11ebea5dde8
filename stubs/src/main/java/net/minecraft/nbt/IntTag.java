// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag (not the real class).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) {
        this.value = value;
    }

    @Override
    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
