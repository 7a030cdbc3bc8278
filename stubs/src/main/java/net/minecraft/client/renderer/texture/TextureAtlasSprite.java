/*
 * Stand-in for Minecraft's TextureAtlasSprite: a sprite placed in a texture atlas.
 */
package net.minecraft.client.renderer.texture;

/** A sprite of the block atlas. */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    public SpriteContents contents() {
        return this.contents;
    }
}
