/*
 * Stand-in for Minecraft's Arrow: the projectile a bow shoots.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/** An arrow. */
public class Arrow extends Projectile {
    public Arrow(Level level) {
        super(level);
    }
}
