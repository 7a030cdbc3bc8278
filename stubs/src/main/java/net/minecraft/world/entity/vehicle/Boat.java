/*
 * Stand-in for Minecraft's Boat: the entity a boat item places.
 */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A boat. */
public class Boat extends Entity {
    public Boat(Level level) {
        super(level);
    }
}
