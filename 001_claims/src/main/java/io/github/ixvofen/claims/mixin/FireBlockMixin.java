/*
 * Joins ProtectionHooks.canFireAffect to the game's fire. A burning fire block does two things on
 * its tick: it spreads to nearby air, with a chance given by getIgniteOdds for that air position,
 * and it may burn up each neighbouring block through checkBurnOut. Giving odds of 0 and skipping
 * checkBurnOut where the hook refuses keeps fire out of claims whose FIRE_SPREAD flag is off.
 * Fire placed by a player is a block placement and is guarded elsewhere.
 */
package io.github.ixvofen.claims.mixin;

import io.github.ixvofen.claims.protection.ProtectionHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.FireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps fire from spreading to or burning blocks where a claim forbids it.
 */
@Mixin(FireBlock.class)
public abstract class FireBlockMixin {

    /**
     * The position form of getIgniteOdds, named with its descriptor because FireBlock also has a
     * getIgniteOdds(BlockState).
     */
    @Inject(method = "getIgniteOdds(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;)I",
            at = @At("HEAD"), cancellable = true)
    private void dioaddons_claims$getIgniteOdds(LevelReader level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (!ProtectionHooks.canFireAffect(level, pos)) {
            cir.setReturnValue(0);
        }
    }

    /** NeoForge adds the face parameter, the side of the block the fire touches. */
    @Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
    private void dioaddons_claims$checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age,
            Direction face, CallbackInfo ci) {
        if (!ProtectionHooks.canFireAffect(level, pos)) {
            ci.cancel();
        }
    }
}
