/*
 * Stand-in for Minecraft's BakedModel: a block's model as quads. Here every block is a cube seen
 * through its top face: one upward quad, culled against the block above.
 */
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A cube model with one upward face. */
public class BakedModel {
    private final BakedQuad top;

    public BakedModel(BakedQuad top) {
        this.top = top;
    }

    /** The quads culled against the given side; null asks for the unculled ones, of which a cube has none. */
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return side == this.top.getDirection() ? List.of(this.top) : List.of();
    }

    public TextureAtlasSprite getParticleIcon() {
        return this.top.getSprite();
    }
}
