/*
 * Stand-in for NeoForge's NeoForge class: holds the game event bus, built with the real bus library.
 */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** The game bus, on which gameplay events are posted. */
public final class NeoForge {
    /** Not final here: each example host starts a new game with a new bus, as a new game process would. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
