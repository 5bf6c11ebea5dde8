// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (not the real class): a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public byte elementType() {
        return values.isEmpty() ? 0 : values.get(0).getId();
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        requireType(tag);
        return values.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        requireType(tag);
        values.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag tag
                ? tag : new CompoundTag();
    }

    public String m_128778_(int index) {
        // Non-string elements give an empty string here; Minecraft returns their text form
        // instead.
        return index >= 0 && index < values.size() && values.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    private void requireType(Tag tag) {
        if (!values.isEmpty() && tag.getId() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + elementType());
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
