/*
 * Stand-in for Minecraft's StreamCodec: a pair of functions writing a value to a buffer and reading
 * it back. B is the buffer type, so codecs typed on netty's ByteBuf also serve a FriendlyByteBuf.
 */
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Encodes values of type V into buffers of type B and decodes them back. */
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /** A codec from a value's own write method (value first) and a reading factory. */
    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> writer, Function<B, V> reader) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                writer.accept(value, buf);
            }

            @Override
            public V decode(B buf) {
                return reader.apply(buf);
            }
        };
    }

    /** A codec for a value that carries no data: writes nothing and always reads {@code value}. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V v) {
            }

            @Override
            public V decode(B buf) {
                return value;
            }
        };
    }
}
