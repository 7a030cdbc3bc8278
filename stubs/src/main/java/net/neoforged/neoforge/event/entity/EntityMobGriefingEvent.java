/*
 * Stand-in for NeoForge's EntityMobGriefingEvent: asked before a mob changes the world on its own
 * (a creeper's blast breaking blocks, an enderman taking one).
 */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Whether a mob may grief; yes unless a listener says no (the mobGriefing game rule is on). */
public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    private boolean canGrief = true;

    public EntityMobGriefingEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public boolean canGrief() {
        return this.canGrief;
    }

    public void setCanGrief(boolean canGrief) {
        this.canGrief = canGrief;
    }
}
