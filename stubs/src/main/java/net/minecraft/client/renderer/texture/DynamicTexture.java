/*
 * Stand-in for Minecraft's DynamicTexture: a texture whose pixels come from a NativeImage held in
 * memory.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.jetbrains.annotations.Nullable;

/** A texture made from an image; closing it frees the image. */
public class DynamicTexture {
    private @Nullable NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** The image, or null once closed. */
    public @Nullable NativeImage getPixels() {
        return this.pixels;
    }

    public void close() {
        this.pixels = null;
    }
}
