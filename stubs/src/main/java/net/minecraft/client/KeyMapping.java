/*
 * Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses until the game
 * consumes them.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A key binding with a click counter. */
public class KeyMapping {
    /** The mappings registered through RegisterKeyMappingsEvent, as the game's options hold them. */
    public static final Set<KeyMapping> ALL = new LinkedHashSet<>();

    private final int key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.key = key;
        // Name, context, type and category only matter to the controls screen, which is not stood in.
    }

    /** One press of a key outside any screen: every registered mapping on that key counts it. */
    public static void click(int key) {
        for (KeyMapping m : ALL) {
            if (m.key == key) m.clickCount++;
        }
    }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (this.clickCount == 0) return false;
        this.clickCount--;
        return true;
    }
}
