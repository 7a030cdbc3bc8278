/*
 * Stand-in for DataFixerUpper's MapCodec: reads and writes some fields of a map; the parts a record
 * codec is built from.
 */
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Encodes a value into fields of a map tree, and decodes it from them. */
public abstract class MapCodec<A> {

    /** {@code map} with this codec's fields added. */
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** This field of a record {@code O}, read from the record by {@code getter} when encoding. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T map) {
                return base.encode(from.apply(input), ops, map);
            }

            public <T> DataResult<B> decode(DynamicOps<T> ops, T map) {
                return base.<T>decode(ops, map).map(to);
            }
        };
    }

    /** A codec for the whole map, starting from an empty one. */
    public Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return map.encode(input, ops, ops.emptyMap());
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return map.decode(ops, input);
            }
        };
    }
}
