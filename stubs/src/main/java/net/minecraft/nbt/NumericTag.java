// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag (not the real class).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number value();

    @Override
    public String toString() {
        // Bare number here; Minecraft adds a suffix, as in 1b.
        return String.valueOf(value());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.getId() == getId() && tag.value().equals(value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }
}
