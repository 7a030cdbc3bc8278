/*
 * Joins ProtectionHooks.canFluidFlow to the game's fluid spreading. Every step of water or lava
 * flowing sideways or down asks FlowingFluid#canSpreadTo whether the fluid may enter the next
 * block, so answering false there stops the flow at a claim's border. The hook itself lets flow
 * inside one chunk column pass, so only flow that crosses a chunk border is judged.
 */
package io.github.ixvofen.claims.mixin;

import io.github.ixvofen.claims.protection.ProtectionHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps fluids from flowing into a claim from outside it, or from another owner's claim.
 */
@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {

    @Inject(method = "canSpreadTo", at = @At("HEAD"), cancellable = true)
    private void dioaddons_claims$canSpreadTo(BlockGetter level, BlockPos fromPos, BlockState fromBlockState,
            Direction direction, BlockPos toPos, BlockState toBlockState, FluidState toFluidState, Fluid fluid,
            CallbackInfoReturnable<Boolean> cir) {
        // Only a refusal is forced; an allowed step still goes through the game's own checks.
        if (!ProtectionHooks.canFluidFlow(level, fromPos, toPos)) {
            cir.setReturnValue(false);
        }
    }
}
