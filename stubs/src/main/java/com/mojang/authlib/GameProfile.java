/*
 * Stand-in for authlib's GameProfile: a player's UUID and name.
 */
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's identity. Equal when id and name are equal. */
public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile g && Objects.equals(g.id, this.id) && Objects.equals(g.name, this.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.name);
    }
}
