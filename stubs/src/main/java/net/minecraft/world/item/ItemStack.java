/*
 * Stand-in for Minecraft's ItemStack: items of one kind in a slot or hand.
 */
package net.minecraft.world.item;

/** A stack of one item kind; the stack of air is empty. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this.item == Items.AIR;
    }
}
