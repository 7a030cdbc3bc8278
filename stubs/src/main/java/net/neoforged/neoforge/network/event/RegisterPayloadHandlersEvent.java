/*
 * Stand-in for NeoForge's RegisterPayloadHandlersEvent: the mod-bus event on which mods register
 * their payloads.
 */
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on each mod bus while loading; {@link #registrar} hands out the registrars. */
public class RegisterPayloadHandlersEvent extends Event {
    /** Both ends run this same build here, so the version always matches and is not kept. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
