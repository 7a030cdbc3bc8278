/*
 * Stand-in for Minecraft's SpriteContents: a sprite's source image.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** The pixels of one sprite; one frame covers the whole image. */
public class SpriteContents {
    private final NativeImage image;

    public SpriteContents(NativeImage image) {
        this.image = image;
    }

    public int width() {
        return this.image.getWidth();
    }

    public int height() {
        return this.image.getHeight();
    }

    public NativeImage getOriginalImage() {
        return this.image;
    }
}
