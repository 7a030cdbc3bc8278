/*
 * Stand-in for Minecraft's FriendlyByteBuf: a netty heap buffer plus the game's wire helpers the
 * payloads call. It really writes and reads bytes in the game's layout: VarInts (7 bits a byte,
 * low groups first), UTF-8 strings behind a VarInt byte count, enums as ordinals, optionals behind
 * a boolean and collections behind a VarInt count.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** A growable byte buffer with the game's encodings; it is a real netty {@code ByteBuf}. */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /** Strings without an explicit limit are capped as in the game. */
    public static final int MAX_STRING_LENGTH = 32767;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        super(ByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** A buffer holding {@code bytes}, ready to be read. */
    public FriendlyByteBuf(byte[] bytes) {
        super(ByteBufAllocator.DEFAULT, bytes, Integer.MAX_VALUE);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        // Unsigned shift, so a negative value takes all five bytes instead of looping forever.
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    /** Refuses a string longer than {@code max} chars, as the game does before sending. */
    public FriendlyByteBuf writeUtf(String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too big (" + s.length() + " > " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Refuses a string longer than {@code max} chars (or more bytes than such a string can take). */
    public String readUtf(int max) {
        int n = readVarInt();
        if (n > max * 3) throw new IllegalStateException("String too big (" + n + " bytes > " + max * 3 + ")");
        String s = readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > max) throw new IllegalStateException("String too big (" + s.length() + " > " + max + ")");
        return s;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public <T> void writeOptional(Optional<T> value, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> writer.accept(this, v));
    }

    public <T> Optional<T> readOptional(Function<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }

    public <T> void writeCollection(Collection<T> values, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T v : values) writer.accept(this, v);
    }

    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(reader.apply(this));
        return list;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    /** Refuses an array longer than {@code max} before allocating it. */
    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] values = new int[n];
        for (int i = 0; i < n; i++) values[i] = readVarInt();
        return values;
    }
}
