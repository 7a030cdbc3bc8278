/* Stand-in for Minecraft's NumericTag: the number tags, read as a Number by NbtOps. */
package net.minecraft.nbt;

/** A tag holding a number. */
public abstract class NumericTag implements Tag {

    public abstract Number getAsNumber();
}
