// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (not the real class): a plain in-memory NBT node.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Wildcard accepted by {@code contains(key, type)} for any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    default boolean isNumeric() {
        return getId() >= TAG_BYTE && getId() <= TAG_DOUBLE;
    }
}
