/*
 * Stand-in for Minecraft's Blocks: the block kinds of the flat world and those the project and the
 * host place.
 */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/** Block kinds, and a lookup by id path for the host's place verb. */
public final class Blocks {
    private static final Map<String, Block> BY_NAME = new HashMap<>();

    public static final Block AIR = register(new Block("air"));
    public static final Block STONE = register(new Block("stone"));
    public static final Block GRASS_BLOCK = register(new Block("grass_block"));
    public static final Block DIRT = register(new Block("dirt"));
    public static final Block FARMLAND = register(new Block("farmland"));
    public static final Block COBBLESTONE = register(new Block("cobblestone"));
    public static final Block OAK_PLANKS = register(new Block("oak_planks"));
    public static final Block REDSTONE_BLOCK = register(new Block("redstone_block"));
    public static final Block WATER = register(new LiquidBlock("water", Fluids.WATER));
    public static final Block FIRE = register(new FireBlock("fire"));
    public static final Block CHEST = register(new ChestBlock("chest"));
    public static final Block PISTON = register(new PistonBaseBlock("piston"));

    private Blocks() {}

    private static Block register(Block block) {
        BY_NAME.put(block.toString(), block);
        return block;
    }

    /** The block with that id path, such as "stone"; null for an unknown name. */
    public static @Nullable Block byName(String name) {
        return BY_NAME.get(name);
    }
}
