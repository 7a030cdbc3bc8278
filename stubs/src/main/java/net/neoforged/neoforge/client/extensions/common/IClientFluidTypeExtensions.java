/*
 * Stand-in for NeoForge's IClientFluidTypeExtensions: how a fluid looks on the client, its still
 * texture in the block atlas and its tint. Water, the one fluid there is, is tinted with the
 * plains' water blue.
 */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;

/** Client looks of a fluid type. */
public interface IClientFluidTypeExtensions {
    /** The looks of water. */
    static IClientFluidTypeExtensions of(FluidState fluid) {
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture(FluidState state, BlockGetter getter, BlockPos pos) {
                return ResourceLocation.withDefaultNamespace("block/water_still");
            }

            @Override
            public int getTintColor(FluidState state, BlockGetter getter, BlockPos pos) {
                return 0xFF3F76E4;
            }
        };
    }

    ResourceLocation getStillTexture(FluidState state, BlockGetter getter, BlockPos pos);

    /** ARGB. */
    int getTintColor(FluidState state, BlockGetter getter, BlockPos pos);
}
