/* Stand-in for Minecraft's IntTag: an NBT int. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT int value. */
public final class IntTag extends NumericTag {

    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Always a new tag; Minecraft caches tags for -128 to 1024.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
