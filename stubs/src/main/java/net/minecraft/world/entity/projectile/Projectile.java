/*
 * Stand-in for Minecraft's Projectile: a thrown or shot entity that remembers who launched it.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A projectile with an owner. */
public class Projectile extends Entity {
    private @Nullable Entity owner;

    public Projectile(Level level) {
        super(level);
    }

    public @Nullable Entity getOwner() {
        return this.owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }
}
