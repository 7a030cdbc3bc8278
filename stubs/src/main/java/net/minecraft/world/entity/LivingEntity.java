/*
 * Stand-in for Minecraft's LivingEntity: an entity that lives, such as a mob, an armor stand or a
 * player.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity. */
public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }
}
