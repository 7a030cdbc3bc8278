/*
 * Stand-in for Minecraft's GameTestHelper: the in-world test context. There is no game engine here
 * to place test structures or run in-world tests, so each method says that it needs the game.
 */
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Context of one in-world test; unusable without the game. */
public class GameTestHelper {
    private static UnsupportedOperationException needsGame() {
        return new UnsupportedOperationException("GameTestHelper needs the game's test engine");
    }

    public ServerLevel getLevel() {
        throw needsGame();
    }

    public BlockPos absolutePos(BlockPos relative) {
        throw needsGame();
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        throw needsGame();
    }

    public void setBlock(BlockPos relative, Block block) {
        throw needsGame();
    }

    public void setBlock(BlockPos relative, BlockState state) {
        throw needsGame();
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        throw needsGame();
    }

    public void assertBlockNotPresent(Block block, BlockPos relative) {
        throw needsGame();
    }

    public void assertTrue(boolean condition, String message) {
        throw needsGame();
    }

    public void assertFalse(boolean condition, String message) {
        throw needsGame();
    }

    public void runAfterDelay(long ticks, Runnable task) {
        throw needsGame();
    }

    public void fail(String message) {
        throw needsGame();
    }

    public void succeed() {
        throw needsGame();
    }
}
