/*
 * Stand-in for Minecraft's BlockState: a block together with its property values.
 */
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** One state of a block. */
public class BlockState {
    private final Block block;
    private final int lightEmission;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, int lightEmission) {
        this(block, lightEmission, Map.of());
    }

    private BlockState(Block block, int lightEmission, Map<Property<?>, Object> values) {
        this.block = block;
        this.lightEmission = lightEmission;
        this.values = values;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    /** This state with one property changed. */
    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> copy = new HashMap<>(this.values);
        copy.put(property, value);
        return new BlockState(this.block, this.lightEmission, copy);
    }

    /** The fluid a liquid block holds; empty for every other block. */
    public FluidState getFluidState() {
        return (this.block instanceof LiquidBlock liquid ? liquid.fluid : Fluids.EMPTY).defaultFluidState();
    }

    /** Air and fluids have no block model. */
    public RenderShape getRenderShape() {
        return isAir() || this.block instanceof LiquidBlock ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return this.lightEmission;
    }
}
