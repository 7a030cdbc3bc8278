/* Stand-in for Minecraft's NbtOps: DataFixerUpper's view of NBT, so codecs encode to and parse from tags. */
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

/** {@link DynamicOps} over NBT tags: maps are compounds, lists are list tags, booleans are bytes. */
public final class NbtOps implements DynamicOps<Tag> {

    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString())
                : DataResult.error(() -> "Not a string");
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number");
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag set(Tag input, String key, Tag value) {
        // A copy, so a migration does not change the tag it was given.
        CompoundTag copy = new CompoundTag();
        CompoundTag map = (CompoundTag) input;
        for (String k : map.getAllKeys()) copy.put(k, map.get(k));
        copy.put(key, value);
        return copy;
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        Tag value = input instanceof CompoundTag map ? map.get(key) : null;
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list");
    }
}
