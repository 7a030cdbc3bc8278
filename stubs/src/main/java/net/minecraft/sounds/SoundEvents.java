/*
 * Stand-in for Minecraft's SoundEvents: the sounds the code plays.
 */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Registered sounds. */
public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL =
            Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.bell")));

    private SoundEvents() {}
}
