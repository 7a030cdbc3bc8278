/*
 * Stand-in for Minecraft's DamageSource: what hurt an entity.
 */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.jetbrains.annotations.Nullable;

/** The cause of some damage, made from the entity that dealt it directly. */
public class DamageSource {
    private final @Nullable Entity directEntity;

    public DamageSource(@Nullable Entity directEntity) {
        this.directEntity = directEntity;
    }

    /**
     * The responsible entity: for a projectile its owner (the shooter of an arrow), as the game's
     * arrow damage names it, otherwise the direct entity.
     */
    public @Nullable Entity getEntity() {
        return this.directEntity instanceof Projectile p ? p.getOwner() : this.directEntity;
    }
}
