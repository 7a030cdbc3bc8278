/*
 * Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus so mods add their keys.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Collects the mods' key mappings into the game's key list. */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        KeyMapping.ALL.add(key);
    }
}
