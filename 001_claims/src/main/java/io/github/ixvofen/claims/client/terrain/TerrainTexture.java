/*
 * Holds the claims screen's terrain image as a texture registered under ID, so GuiGraphics.blit can
 * draw it. Each upload replaces the whole image; close frees it. The shader hands over ARGB pixels
 * while NativeImage stores ABGR, so upload swaps the red and blue bytes.
 */
package io.github.ixvofen.claims.client.terrain;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.ixvofen.claims.ClaimsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * The terrain map texture. Must be used on the client thread, where textures are uploaded.
 */
public final class TerrainTexture {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(ClaimsMod.MOD_ID, "terrain");

    /** Null until the first upload and again after close. */
    private DynamicTexture texture;
    private int width;
    private int height;

    /** Replaces the texture with a width by height image of row-major ARGB pixels. */
    public void upload(int[] argb, int width, int height) {
        NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                // Alpha and green keep their bytes; red moves to the low byte and blue to bit 16.
                image.setPixelRGBA(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        // Registering under the same ID closes the texture registered there before.
        texture = new DynamicTexture(image);
        Minecraft.getInstance().getTextureManager().register(ID, texture);
        this.width = width;
        this.height = height;
    }

    public boolean ready() {
        return texture != null;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Frees the texture; ready() is false until the next upload. */
    public void close() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(ID);
            texture = null;
        }
    }
}
