/*
 * Stand-in for Minecraft's Zombie: a hostile mob.
 */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A zombie. */
public class Zombie extends LivingEntity implements Enemy {
    public Zombie(Level level) {
        super(level);
    }
}
