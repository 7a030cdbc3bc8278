/*
 * Stand-in for Minecraft's Horse: an animal a player can ride and steer.
 */
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A horse, steered by the player riding it (saddled, as the game needs for steering). */
public class Horse extends LivingEntity {
    public Horse(Level level) {
        super(level);
    }

    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player p ? p : null;
    }
}
