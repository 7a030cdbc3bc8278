/*
 * Stand-in for Minecraft's TextureManager: the client's textures by id.
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Registered textures; GuiGraphics.blit draws them by id. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** Registers a texture under an id, closing one registered there before. */
    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = this.textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public @Nullable DynamicTexture getTexture(ResourceLocation id) {
        return this.textures.get(id);
    }

    /** Removes and closes the texture under an id. */
    public void release(ResourceLocation id) {
        DynamicTexture old = this.textures.remove(id);
        if (old != null) old.close();
    }
}
