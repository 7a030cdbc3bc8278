/*
 * Builds a TopDownScene of a width by depth area that starts at (minX, minZ), using only chunks
 * the client already holds. sample visits every chunk that overlaps the area, skips any that are
 * unloaded or empty, and passes each block column inside the area to column with scene-relative
 * coordinates. column descends from the surface, blending layers that cover only part of the view
 * from front to back and recording water depth and color on the way down. It stops at a non-water
 * fluid, and for each cell it writes one color, a height and a glow flag. All colors are
 * linear-light averages from BlockLooks multiplied by block or fluid tints.
 */
package io.github.ixvofen.claims.client.terrain;

import io.github.ixvofen.render.ColorMath;
import io.github.ixvofen.render.TopDownScene;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Builds a top-down picture of a region out of the client's own chunks. Chunks the client has not
 * loaded are skipped.
 */
public final class TerrainSampler {

    /**
     * A column looks at most 48 blocks below its surface, then gives up.
     */
    private static final int MAX_DESCENT = 48;
    /**
     * Only the first 24 water blocks are counted and passed through; water below that depth is
     * treated like any other block.
     */
    private static final int MAX_WATER = 24;

    private TerrainSampler() {}

    public static TopDownScene sample(ClientLevel level, int minX, int minZ, int width, int depth) {
        TopDownScene scene = new TopDownScene(width, depth);
        BlockColors blockColors = Minecraft.getInstance().getBlockColors();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The >> 4 shift floors toward negative infinity, so chunk ranges hold for negative
        // coordinates: minX = -5 with width 30 covers chunks -1 to (24 >> 4) = 1.
        for (int cz = minZ >> 4; cz <= (minZ + depth - 1) >> 4; cz++) {
            for (int cx = minX >> 4; cx <= (minX + width - 1) >> 4; cx++) {
                // Passing false returns null for a chunk that is not loaded instead of loading it.
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                if (chunk.isEmpty()) continue;
                for (int lz = 0; lz < 16; lz++) {
                    int z = (cz << 4) + lz;
                    // Edge chunks reach past the area, so blocks outside it are skipped.
                    if (z < minZ || z >= minZ + depth) continue;
                    for (int lx = 0; lx < 16; lx++) {
                        int x = (cx << 4) + lx;
                        if (x < minX || x >= minX + width) continue;
                        column(level, chunk, blockColors, pos, x, z, scene, x - minX, z - minZ);
                    }
                }
            }
        }
        return scene;
    }

    private static void column(ClientLevel level, LevelChunk chunk, BlockColors colors,
            BlockPos.MutableBlockPos pos, int x, int z, TopDownScene scene, int sx, int sz) {
        int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        // The descent floor is clamped to the level's minimum build height.
        int bottom = Math.max(level.getMinBuildHeight(), top - MAX_DESCENT);

        // The surface under a stack of translucent layers is their blend mixed with what is under them.
        float pr = 0, pg = 0, pb = 0;
        float cover = 0;
        // MIN_VALUE marks that no water has been met in this column yet.
        int waterTop = Integer.MIN_VALUE;
        int waterDepth = 0;
        float[] waterColor = null;

        for (int y = top; y >= bottom; y--) {
            pos.set(x, y, z);
            BlockState state = chunk.getBlockState(pos);
            FluidState fluid = state.getFluidState();

            if (!fluid.isEmpty() && fluid.is(FluidTags.WATER)) {
                if (waterDepth < MAX_WATER) {
                    if (waterTop == Integer.MIN_VALUE) {
                        waterTop = y;
                        waterColor = fluidColor(level, fluid, pos);
                    }
                    waterDepth++;
                    // Water does not end the descent; whatever is under it still has to be seen.
                    if (state.isAir() || state.getBlock() instanceof LiquidBlock) continue;
                }
            }

            // A non-water fluid block such as lava ends the column at its own height, and any
            // layers or water gathered above it are discarded.
            if (!fluid.isEmpty() && !fluid.is(FluidTags.WATER) && state.getBlock() instanceof LiquidBlock) {
                float[] c = fluidColor(level, fluid, pos);
                scene.set(sx, sz, y, c[0], c[1], c[2]);
                scene.glow[scene.index(sx, sz)] = state.getLightEmission(level, pos) >= 10;
                return;
            }

            BlockLooks.Look look = BlockLooks.of(state);
            // Layers that are almost fully transparent are ignored.
            if (look.coverage() <= 0.02f) continue;

            float r = look.r(), g = look.g(), b = look.b();
            if (look.tinted()) {
                // getColor returns a packed RGB value, or -1 when the block has no color handler
                // for that tint index; the channels come from bits 16, 8 and 0.
                int tint = colors.getColor(state, level, pos, look.tintIndex());
                if (tint != -1) {
                    r *= ColorMath.toLinear(tint >> 16);
                    g *= ColorMath.toLinear(tint >> 8);
                    b *= ColorMath.toLinear(tint);
                }
            }

            // Each layer can only claim what is left uncovered. For example, leaves with coverage
            // 0.6 give c = 0.6 and cover = 0.6, and the loop continues. Grass below them with
            // coverage 1 then gives c = 0.4 and cover = 1.0, so the result is 0.6 leaves plus 0.4
            // grass.
            float c = Math.min(1f, look.coverage()) * (1f - cover);
            pr += r * c;
            pg += g * c;
            pb += b * c;
            cover += c;
            // Descent stops once the stack covers 0.9 or more, or once this layer alone covers
            // that much.
            if (cover < 0.9f && look.coverage() < 0.9f) continue;

            // The share still uncovered takes this layer's color.
            float rest = 1f - cover;
            // When water lies above the stopping layer, the cell's height is the water surface and
            // not the floor.
            int surface = waterTop != Integer.MIN_VALUE ? waterTop : y;
            scene.set(sx, sz, surface, pr + r * rest, pg + g * rest, pb + b * rest);
            if (waterDepth > 0) scene.setWater(sx, sz, waterDepth, waterColor[0], waterColor[1], waterColor[2]);
            // Solid blocks glow at an emission of 12 or more, while non-water fluids glow at 10 or
            // more.
            scene.glow[scene.index(sx, sz)] = state.getLightEmission(level, pos) >= 12;
            return;
        }

        // If the loop runs out with no stopping layer and no water, the cell is never written and
        // any partial blend is dropped.
        if (waterDepth > 0) {
            // Nothing solid found under the water within range; draw the water alone.
            scene.set(sx, sz, waterTop, waterColor[0] * 0.5f, waterColor[1] * 0.5f, waterColor[2] * 0.5f);
            scene.setWater(sx, sz, waterDepth, waterColor[0], waterColor[1], waterColor[2]);
        }
    }

    private static float[] fluidColor(ClientLevel level, FluidState fluid, BlockPos pos) {
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
        // The fluid's still texture is taken from the block atlas, so BlockLooks.average can read
        // it like any block sprite.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(ext.getStillTexture(fluid, level, pos));
        float[] avg = BlockLooks.average(sprite);
        int tint = ext.getTintColor(fluid, level, pos);
        // The fluid tint's channels are read from bits 16, 8 and 0, and its alpha plays no part.
        return new float[]{avg[0] * ColorMath.toLinear(tint >> 16),
                avg[1] * ColorMath.toLinear(tint >> 8), avg[2] * ColorMath.toLinear(tint)};
    }
}
