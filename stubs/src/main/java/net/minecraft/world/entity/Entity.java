/*
 * Stand-in for Minecraft's Entity: anything that has a place in a level besides blocks.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** An entity: its level, position, facing, id and riders. */
public class Entity {
    /** Settable by subclasses, so a player can be moved into another level. */
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return this.level;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    /** The block the entity's feet are in. */
    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    /** Facing around the vertical axis in degrees: 0 looks south (+z), -90 east (+x). */
    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Pitch in degrees: 90 looks straight down, -90 straight up. */
    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** At a standing player's eye height, 1.62; players are the only entities whose look is traced here. */
    public Vec3 getEyePosition() {
        return new Vec3(this.x, this.y + 1.62, this.z);
    }

    /** The unit vector the entity looks along, from its pitch and facing as the game computes it. */
    public Vec3 getViewVector(float partialTicks) {
        double pitch = Math.toRadians(this.xRot);
        double yaw = Math.toRadians(-this.yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isSpectator() {
        return false;
    }

    /** Gets on a vehicle, such as a horse; always succeeds here. */
    public boolean startRiding(Entity vehicle) {
        vehicle.passengers.add(this);
        return true;
    }

    public @Nullable Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    /** The rider that steers this entity; plain entities are steered by no one. */
    public @Nullable LivingEntity getControllingPassenger() {
        return null;
    }

    /** Takes the entity out of the world. */
    public void discard() {
        this.removed = true;
    }

    public boolean isRemoved() {
        return this.removed;
    }
}
