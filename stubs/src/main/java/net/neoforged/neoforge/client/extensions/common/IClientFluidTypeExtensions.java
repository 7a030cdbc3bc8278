/*
 * Stand-in for NeoForge's IClientFluidTypeExtensions: how a fluid looks on the client, its still
 * texture in the block atlas and its tint. Water is tinted with the plains' water blue; lava shows
 * its texture as it is.
 */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;

/** Client looks of a fluid type. */
public interface IClientFluidTypeExtensions {
    /** The looks of water or lava, the two fluids there are. */
    static IClientFluidTypeExtensions of(FluidState fluid) {
        boolean water = fluid.is(FluidTags.WATER);
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture(FluidState state, BlockGetter getter, BlockPos pos) {
                return ResourceLocation.withDefaultNamespace(water ? "block/water_still" : "block/lava_still");
            }

            @Override
            public int getTintColor(FluidState state, BlockGetter getter, BlockPos pos) {
                return water ? 0xFF3F76E4 : 0xFFFFFFFF;
            }
        };
    }

    ResourceLocation getStillTexture(FluidState state, BlockGetter getter, BlockPos pos);

    /** ARGB. */
    int getTintColor(FluidState state, BlockGetter getter, BlockPos pos);
}
