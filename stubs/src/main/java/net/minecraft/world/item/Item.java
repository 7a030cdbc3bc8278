/*
 * Stand-in for Minecraft's Item: a kind of item, named by its registry path.
 */
package net.minecraft.world.item;

/** An item kind, such as stick. */
public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    /** The item's id path, such as "stick", as the game's toString gives it. */
    @Override
    public String toString() {
        return this.name;
    }
}
