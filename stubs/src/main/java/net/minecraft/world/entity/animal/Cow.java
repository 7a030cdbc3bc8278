/*
 * Stand-in for Minecraft's Cow: a passive animal.
 */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A cow. */
public class Cow extends LivingEntity {
    public Cow(Level level) {
        super(level);
    }
}
