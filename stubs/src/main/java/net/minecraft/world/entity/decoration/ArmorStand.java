/*
 * Stand-in for Minecraft's ArmorStand: a living entity that is really a piece of decoration.
 */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** An armor stand. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level) {
        super(level);
    }
}
