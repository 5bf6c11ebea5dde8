// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec (not the real interface): converts values
// to and from NBT, which is all Touhou Little Maid's task data needs here.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encodeToTag(A value);

    A decodeFromTag(Tag tag);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public Tag encodeToTag(S value) {
                return base.encodeToTag(from.apply(value));
            }

            @Override
            public S decodeFromTag(Tag tag) {
                return to.apply(base.decodeFromTag(tag));
            }
        };
    }
}
