/* Stand-in for Minecraft's ListTag: an NBT list, kept as a java.util list of tags. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/** An NBT list; each element is written with its own type id. */
public final class ListTag extends ArrayList<Tag> implements Tag {

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(size());
        for (Tag tag : this) {
            out.writeByte(tag.getId());
            tag.write(out);
        }
    }
}
