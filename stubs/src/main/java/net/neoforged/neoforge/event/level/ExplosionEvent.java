/*
 * Stand-in for NeoForge's ExplosionEvent: events of an explosion in a level.
 */
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** An explosion's event. */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return this.level;
    }

    /**
     * The explosion has worked out what it reaches and is about to blow it away; listeners may
     * take blocks and entities out of the lists to spare them.
     */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        private final List<Entity> entities;

        /** @param blocks and entities mutable lists, which the explosion then acts on */
        public Detonate(Level level, List<BlockPos> blocks, List<Entity> entities) {
            super(level);
            this.blocks = blocks;
            this.entities = entities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return this.blocks;
        }

        public List<Entity> getAffectedEntities() {
            return this.entities;
        }
    }
}
