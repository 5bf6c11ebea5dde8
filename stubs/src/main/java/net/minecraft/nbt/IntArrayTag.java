// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntArrayTag (not the real class); UUIDs are stored in it.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        // Copies the array, here and in values(); Minecraft's IntArrayTag shares it.
        this.values = values.clone();
    }

    public int[] values() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
