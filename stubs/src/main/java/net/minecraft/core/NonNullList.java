// Stand-in for Minecraft 1.20.1's net.minecraft.core.NonNullList (not the real class): a fixed-size list whose
// empty slots hold a default value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> values;

    private NonNullList(List<E> values) {
        this.values = values;
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue, "defaultValue");
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override
    public E get(int index) {
        return values.get(index);
    }

    @Override
    public E set(int index, E value) {
        return values.set(index, Objects.requireNonNull(value, "value"));
    }

    @Override
    public int size() {
        return values.size();
    }
}
