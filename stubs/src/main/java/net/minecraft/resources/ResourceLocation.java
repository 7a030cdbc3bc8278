/*
 * Stand-in for Minecraft's ResourceLocation: a namespace and a path, written "namespace:path".
 */
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/** A namespaced id such as {@code minecraft:overworld}; equal when both parts are equal. */
public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** Parses "ns:path" or "path" (namespace minecraft); null for text that is no valid id. */
    public static @Nullable ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        String ns = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        // Only the game's id characters are accepted, so free text gives null as in the game.
        if (ns.isEmpty() || path.isEmpty() || !ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new ResourceLocation(ns, path);
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
