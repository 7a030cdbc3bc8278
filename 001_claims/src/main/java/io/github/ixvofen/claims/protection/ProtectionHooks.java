/*
 * Gives boolean guards for code paths that raise no event: fluid flow and fire. Both allow
 * everything on the client, for non-server readers, or when no ClaimsService exists, and otherwise
 * ask the service.
 */
package io.github.ixvofen.claims.protection;

import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.server.ClaimsService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * Hooks for protections that have no NeoForge event (fluid flow across
 * chunk borders, fire burning blocks). A {@code false} return means the
 * action is blocked.
 */
public final class ProtectionHooks {
    private ProtectionHooks() {
    }

    /**
     * Whether a fluid may flow/spread from {@code from} to the neighbouring
     * column {@code to}. Only flow that crosses a chunk border is checked.
     */
    public static boolean canFluidFlow(BlockGetter getter, BlockPos from, BlockPos to) {
        if (!(getter instanceof ServerLevel level)) {
            return true;
        }
        // Shifting block coordinates right by 4 gives chunk coordinates, so flow inside one chunk
        // column is never checked. Example: x 15 to x 16 moves from chunk 0 to chunk 1 and is
        // checked.
        if ((from.getX() >> 4) == (to.getX() >> 4) && (from.getZ() >> 4) == (to.getZ() >> 4)) {
            return true;
        }
        ClaimsService service = ClaimsService.get();
        return service == null || service.canCross(level, from, to);
    }

    /** Whether fire may alter the block at {@code pos} (burn or spread to it). */
    public static boolean canFireAffect(LevelReader reader, BlockPos pos) {
        if (!(reader instanceof Level level) || level.isClientSide()) {
            return true;
        }
        ClaimsService service = ClaimsService.get();
        // Fire is judged only by the FIRE_SPREAD flag at the affected position, since no player is
        // responsible for it.
        return service == null || service.flag(level, pos, Permission.FIRE_SPREAD);
    }
}
