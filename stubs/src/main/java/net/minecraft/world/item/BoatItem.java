/*
 * Stand-in for Minecraft's BoatItem: an item that places a boat where the player looks.
 */
package net.minecraft.world.item;

/** A boat item. */
public class BoatItem extends Item {
    public BoatItem(String name) {
        super(name);
    }
}
