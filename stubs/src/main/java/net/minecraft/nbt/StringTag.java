/* Stand-in for Minecraft's StringTag: an NBT string. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT string value. */
public final class StringTag implements Tag {

    private final String data;

    /**
     * Accepts null here, unlike Minecraft, whose constructor throws on a null string.
     */
    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }
}
