/* Stand-in for Minecraft's LongTag: an NBT long. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT long value. */
public final class LongTag extends NumericTag {

    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Always a new tag; Minecraft caches tags for -128 to 1024.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
