/* Stand-in for Minecraft's NBT Tag: the common type of the NBT values saved data is made of. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT value, which writes itself for {@link NbtIo}. */
public interface Tag {

    /** The type id written before the payload, so {@link NbtIo} knows what to read back. */
    byte getId();

    /** Writes the payload, without the id. */
    void write(DataOutput out) throws IOException;
}
