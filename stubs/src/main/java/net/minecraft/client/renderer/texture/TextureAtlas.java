/*
 * Stand-in for Minecraft's TextureAtlas: the block atlas. No textures are shipped, so each sprite
 * is a 16x16 image in one colour, the block's usual tone; grass and water are grey, since the game
 * tints them.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Sprites by name, such as minecraft:block/stone. */
public class TextureAtlas {
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return this.sprites.computeIfAbsent(name, n -> {
            int rgb = switch (n.getPath()) {
                case "block/grass_block", "block/water_still" -> 0x9A9A9A;
                case "block/dirt" -> 0x866043;
                case "block/farmland" -> 0x6E4A2E;
                case "block/stone" -> 0x7E7E7E;
                case "block/cobblestone" -> 0x7A7A7A;
                case "block/oak_planks" -> 0xA2834F;
                case "block/redstone_block" -> 0xAF1A05;
                case "block/fire" -> 0xD88C2A;
                case "block/chest" -> 0x9C6E26;
                case "block/piston" -> 0x9E8B6C;
                // The game's missing texture is magenta and black.
                default -> 0xF800F8;
            };
            NativeImage image = new NativeImage(16, 16, false);
            // Opaque, red to the low byte: NativeImage's ABGR.
            image.fillRect(0, 0, 16, 16, 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16);
            return new TextureAtlasSprite(new SpriteContents(image));
        });
    }
}
