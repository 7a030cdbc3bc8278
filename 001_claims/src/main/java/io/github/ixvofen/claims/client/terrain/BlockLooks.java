/*
 * Estimates how a block looks from above for the terrain map: a linear-light average color of its
 * upward texture, the share of that texture's pixels that are mostly opaque, and the tint index
 * that the block color handler must apply. Looks are cached per BlockState and averages per
 * sprite. Both caches are cleared whenever the model manager instance changes, so a resource
 * reload produces fresh looks. TerrainSampler calls of for each layer in a column and calls
 * average directly for fluid textures.
 */
package io.github.ixvofen.claims.client.terrain;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.ixvofen.render.ColorMath;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Looks of blocks: the average color of a block's top face plus how much of that face it covers.
 * Only quads that face up are considered for the top face.
 */
final class BlockLooks {

    /**
     * coverage runs from 0 to 1 as a share of mostly opaque pixels, and a tintIndex of -1 means
     * the color is used untinted.
     */
    record Look(float r, float g, float b, float coverage, int tintIndex) {
        boolean tinted() {
            return tintIndex >= 0;
        }
    }

    /**
     * Zero coverage makes TerrainSampler pass over the block as if it were not there.
     */
    static final Look NONE = new Look(0, 0, 0, 0, -1);

    /**
     * Both maps compare keys by identity rather than equals, so a looked-up state or sprite must
     * be the same instance that was stored.
     */
    private static final Map<BlockState, Look> CACHE = new IdentityHashMap<>();
    private static final Map<TextureAtlasSprite, float[]> SPRITES = new IdentityHashMap<>();
    /**
     * Holds the model manager seen on the last lookup, and is used only for the reference
     * comparison in of.
     */
    private static Object resourcesKey;

    private BlockLooks() {}

    static Look of(BlockState state) {
        Object key = Minecraft.getInstance().getModelManager();
        if (key != resourcesKey) {
            CACHE.clear();
            SPRITES.clear();
            resourcesKey = key;
        }
        return CACHE.computeIfAbsent(state, BlockLooks::compute);
    }

    private static Look compute(BlockState state) {
        if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE) return NONE;
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);

        // A fixed seed makes models with random variants return the same quads on every call, so a
        // cached look does not depend on chance.
        RandomSource random = RandomSource.create(42);
        // The culled UP list is tried first; a top face that does not sit on the block boundary is
        // only in the unculled list, which is passed as null.
        BakedQuad top = firstUp(model.getQuads(state, Direction.UP, random));
        if (top == null) top = firstUp(model.getQuads(state, null, random));

        // With no upward quad, the particle texture stands in as the block's overall tone.
        TextureAtlasSprite sprite = top != null ? top.getSprite() : model.getParticleIcon();
        float[] avg = SPRITES.computeIfAbsent(sprite, BlockLooks::average);
        // A block without an upward face still has a dominant tone, but it must not fully cover the floor.
        float coverage = top == null ? Math.min(avg[3], 0.45f) : avg[3];

        int tint = top != null && top.isTinted() ? top.getTintIndex() : -1;
        // When there is no upward quad, the tint comes from the first unculled quad, if that quad
        // is tinted.
        if (top == null && !model.getQuads(state, null, random).isEmpty()
                && model.getQuads(state, null, random).get(0).isTinted()) {
            tint = model.getQuads(state, null, random).get(0).getTintIndex();
        }
        return new Look(avg[0], avg[1], avg[2], coverage, tint);
    }

    private static BakedQuad firstUp(List<BakedQuad> quads) {
        for (BakedQuad q : quads) {
            if (q.getDirection() == Direction.UP) return q;
        }
        return null;
    }

    /**
     * Returns {r, g, b, coverage}: the color channels are averages in linear light weighted by
     * alpha, and coverage is the number of pixels with alpha above 127 divided by w*h. For
     * example, on a 16x16 sprite where 128 pixels are fully opaque and the rest are clear,
     * coverage is 128/256 = 0.5 and the color is the mean of those 128 pixels.
     */
    static float[] average(TextureAtlasSprite sprite) {
        SpriteContents contents = sprite.contents();
        NativeImage image = contents.getOriginalImage();
        // Clamping to the contents size reads only a frame-sized area at the top-left of the
        // original image, however tall that image is.
        int w = Math.min(contents.width(), image.getWidth());
        int h = Math.min(contents.height(), image.getHeight());
        double r = 0, g = 0, b = 0, a = 0;
        int opaque = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The packed value holds red in the low byte and alpha in the high byte, which
                // explains the shifts below.
                int abgr = image.getPixelRGBA(x, y);
                int alpha = (abgr >>> 24);
                if (alpha == 0) continue;
                double wgt = alpha / 255.0;
                r += ColorMath.toLinear(abgr & 0xFF) * wgt;
                g += ColorMath.toLinear((abgr >> 8) & 0xFF) * wgt;
                b += ColorMath.toLinear((abgr >> 16) & 0xFF) * wgt;
                a += wgt;
                if (alpha > 127) opaque++;
            }
        }
        // A fully transparent sprite gives zero coverage, so the block is skipped as if it were
        // empty.
        if (a == 0) return new float[]{0, 0, 0, 0};
        return new float[]{(float) (r / a), (float) (g / a), (float) (b / a),
                (float) opaque / (w * h)};
    }
}
