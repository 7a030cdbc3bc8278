/*
 * Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec for a record from its fields'
 * MapCodecs, written as create(i -> i.group(field.forGetter(...), ...).apply(i, Record::new)).
 */
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

/** One field {@code F} of a record {@code O}: its MapCodec and how to read it from the record. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {

    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /** The codec of the record the builder function describes. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    private <T> DataResult<T> encodeField(O record, DynamicOps<T> ops, T map) {
        return codec.encode(getter.apply(record), ops, map);
    }

    /**
     * Encodes each field into the map in turn. Decodes every field, reporting all their errors joined by "; ";
     * the record is built (as the partial result on error) only when every field has a value or partial value.
     */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields,
                                                      Function<List<Object>, O> constructor) {
        return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
            public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T map) {
                DataResult<T> out = DataResult.success(map);
                for (RecordCodecBuilder<O, ?> field : fields) {
                    out = out.flatMap(m -> field.encodeField(input, ops, m));
                }
                return out;
            }

            public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                List<Object> values = new ArrayList<>();
                StringJoiner errors = new StringJoiner("; ");
                for (RecordCodecBuilder<O, ?> field : fields) {
                    field.codec.decode(ops, map).resultOrPartial(errors::add).ifPresent(values::add);
                }
                O record = values.size() == fields.size() ? constructor.apply(values) : null;
                return errors.length() == 0 ? DataResult.success(record) : DataResult.error(errors::toString, record);
            }
        });
    }

    /** What the builder function is given; {@code group} gathers the fields for {@code apply}. */
    public static final class Instance<O> {
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                              RecordCodecBuilder<O, C> c) {
            return new P3<>(List.of(a, b, c));
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                    RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) {
            return new P6<>(List.of(a, b, c, d, e, f));
        }

        public <A, B, C, D, E, F, G, H, I> P9<O, A, B, C, D, E, F, G, H, I> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g,
                RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) {
            return new P9<>(List.of(a, b, c, d, e, f, g, h, i));
        }
    }

    // The grouped fields of each arity, whose apply takes the record's constructor with matching parameters.

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<A, B, C, O> f) {
            return build(fields, v -> f.apply((A) v.get(0), (B) v.get(1), (C) v.get(2)));
        }
    }

    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<A, B, C, D, O> f) {
            return build(fields, v -> f.apply((A) v.get(0), (B) v.get(1), (C) v.get(2), (D) v.get(3)));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<A, B, C, D, E, F, O> f) {
            return build(fields, v -> f.apply((A) v.get(0), (B) v.get(1), (C) v.get(2), (D) v.get(3), (E) v.get(4),
                    (F) v.get(5)));
        }
    }

    public record P9<O, A, B, C, D, E, F, G, H, I>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function9<A, B, C, D, E, F, G, H, I, O> f) {
            return build(fields, v -> f.apply((A) v.get(0), (B) v.get(1), (C) v.get(2), (D) v.get(3), (E) v.get(4),
                    (F) v.get(5), (G) v.get(6), (H) v.get(7), (I) v.get(8)));
        }
    }

    // Constructors of three, four, six and nine parameters, as DataFixerUpper's functions of those arities.

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public interface Function6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }

    public interface Function9<A, B, C, D, E, F, G, H, I, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }
}
