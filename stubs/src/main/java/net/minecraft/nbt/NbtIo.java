/*
 * Stand-in for Minecraft's NbtIo: writes a compound tag to a gzipped file and reads it back, in
 * this stand-in's own layout.
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes NBT files: each tag is its type id then its payload, as {@link Tag#write} puts it. */
public final class NbtIo {

    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return (CompoundTag) read((byte) 10, in);
        }
    }

    private static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return ByteTag.valueOf(in.readByte());
            case 3: return IntTag.valueOf(in.readInt());
            case 4: return LongTag.valueOf(in.readLong());
            case 8: return StringTag.valueOf(in.readUTF());
            case 9:
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) list.add(read(in.readByte(), in));
                return list;
            default:
                CompoundTag compound = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) compound.put(in.readUTF(), read(in.readByte(), in));
                return compound;
        }
    }
}
