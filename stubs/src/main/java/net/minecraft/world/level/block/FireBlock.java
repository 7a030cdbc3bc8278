/*
 * Stand-in for Minecraft's FireBlock: ordinary fire, which spreads to and burns flammable blocks in
 * the game (the claims mixin's target; nothing burns here).
 */
package net.minecraft.world.level.block;

/** Fire. */
public class FireBlock extends BaseFireBlock {
    public FireBlock(String name) {
        super(name);
    }
}
