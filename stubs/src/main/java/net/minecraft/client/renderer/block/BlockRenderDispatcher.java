/*
 * Stand-in for Minecraft's BlockRenderDispatcher: hands out block models. Every block is a cube
 * whose top face shows the block atlas sprite named after the block; the grass block's top is
 * tinted (tint index 0), as in the game.
 */
package net.minecraft.client.renderer.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Block models by state. */
public class BlockRenderDispatcher {
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("block/" + state.getBlock());
        return new BakedModel(new BakedQuad(state.getBlock() == Blocks.GRASS_BLOCK ? 0 : -1, Direction.UP,
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture)));
    }
}
