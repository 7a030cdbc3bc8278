/*
 * Stand-in for Minecraft's Level: one dimension's blocks and entities. The ground is generated
 * flat, chunk by chunk as it is first read: grass at y 64 over dirt over stone.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.jetbrains.annotations.Nullable;

/** A level; the server's and the client's extend it. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    /** False for a server's level; the client's level says true. */
    public boolean isClientSide() {
        return false;
    }

    /** The registries, which nothing here looks into. */
    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.EMPTY;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public LevelChunk getChunk(int x, int z) {
        return this.chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /** Sets a block; the update flags only steer neighbour updates, which nothing here makes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        getChunkAt(pos).setBlockState(pos, state);
        return true;
    }

    /** The y just above the column's highest block. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1;
    }

    /**
     * A block's capability. The game asks the providers mods registered; here a block entity
     * answers when it implements the capability's type.
     */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        BlockEntity entity = getBlockEntity(pos);
        return capability.typeClass().isInstance(entity) ? capability.typeClass().cast(entity) : null;
    }

    /**
     * Traces the ray in steps of 1/64 block to the first block that is not air, hit on the face the
     * ray came in by; a miss ends at the ray's end with the face pointing back along the ray.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 ray = context.getTo().subtract(from);
        int steps = Math.max(1, (int) Math.ceil(ray.length() * 64));
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(ray.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(Direction.getNearest(last.getX() - pos.getX(),
                        last.getY() - pos.getY(), last.getZ() - pos.getZ()), pos);
            }
            last = pos;
        }
        Vec3 to = context.getTo();
        return BlockHitResult.miss(Direction.getNearest(-ray.x, -ray.y, -ray.z), BlockPos.containing(to.x, to.y, to.z));
    }

    public boolean addFreshEntity(Entity entity) {
        return this.entities.add(entity);
    }

    /**
     * An explosion: the blocks within the radius and the entities within twice it, as far as the
     * game's blast reaches, are offered to ExplosionEvent.Detonate; those left in its lists are
     * blown away. Blocks turn to air and entities are removed, players aside, who would only be
     * hurt, and this stand-in keeps no health.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        BlockPos centre = BlockPos.containing(x, y, z);
        int r = (int) Math.ceil(radius);
        List<BlockPos> blocks = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !getBlockState(pos).isAir()) blocks.add(pos);
                }
            }
        }
        this.entities.removeIf(Entity::isRemoved);
        Vec3 at = new Vec3(x, y, z);
        List<Entity> hit = new ArrayList<>();
        for (Entity e : this.entities) {
            if (e.position().subtract(at).length() <= radius * 2) hit.add(e);
        }
        ExplosionEvent.Detonate event = NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, blocks, hit));
        for (BlockPos pos : event.getAffectedBlocks()) setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (Entity e : event.getAffectedEntities()) {
            if (!(e instanceof Player)) e.discard();
        }
    }

    /** What an explosion may break; only TNT's kind is named here. */
    public enum ExplosionInteraction {
        TNT
    }
}
