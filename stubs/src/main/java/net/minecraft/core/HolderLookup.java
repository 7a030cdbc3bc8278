/* Stand-in for Minecraft's HolderLookup: only its Provider, which saved data is handed and never reads here. */
package net.minecraft.core;

/** Looks up registry entries; the project only passes a {@link Provider} along. */
public interface HolderLookup {

    /** The registries given to saved data when it is loaded and saved. */
    interface Provider {
        /** No registries: what the host's levels hand their saved data, which never looks anything up. */
        Provider EMPTY = new Provider() {};
    }
}
