/*
 * Stand-in for Minecraft's Items: the item kinds the host can put in a player's hand.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/** Item kinds, and a lookup by id path for the host's hold verb. */
public final class Items {
    private static final Map<String, Item> BY_NAME = new HashMap<>();

    public static final Item AIR = register(new Item("air"));
    public static final Item STONE = register(new BlockItem(Blocks.STONE));
    public static final Item WATER_BUCKET = register(new BucketItem(Fluids.WATER, "water_bucket"));
    public static final Item OAK_BOAT = register(new BoatItem("oak_boat"));
    public static final Item STICK = register(new Item("stick"));

    private Items() {}

    private static Item register(Item item) {
        BY_NAME.put(item.toString(), item);
        return item;
    }

    /** The item with that id path, such as "stick"; null for an unknown name. */
    public static @Nullable Item byName(String name) {
        return BY_NAME.get(name);
    }
}
