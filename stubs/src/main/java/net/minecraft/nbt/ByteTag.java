/* Stand-in for Minecraft's ByteTag: an NBT byte. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT byte value. */
public final class ByteTag extends NumericTag {

    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * Always a new tag, unlike Minecraft, which returns cached instances.
     */
    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
