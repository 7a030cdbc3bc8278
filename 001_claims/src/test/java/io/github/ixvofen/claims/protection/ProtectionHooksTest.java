package io.github.ixvofen.claims.protection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.host.ExampleHost;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hooks the fluid and fire mixins call, asked as the mixins ask them. olivia owns
 * chunks (1, 0) and (2, 0) as one claim and (3, 0) as another; sam owns (1, 1).
 */
class ProtectionHooksTest {
    @TempDir
    Path dir;
    private ExampleHost host;
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = new ExampleHost(dir.resolve("world"), new PrintStream(OutputStream.nullOutputStream()));
        // (2, 0) touches both of olivia's claims and joins the earlier one, so x 47 | 48 stays a
        // border between two claims.
        for (String line : new String[] {"join olivia", "join sam", "olivia tp 20 65 8", "olivia /claim",
                "olivia tp 52 65 8", "olivia /claim", "olivia tp 36 65 8", "olivia /claim", "sam tp 20 65 24", "sam /claim"}) {
            host.run(line);
        }
        level = host.server().overworld();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A block in row z 8 at y 64. */
    private static BlockPos at(int x) {
        return new BlockPos(x, 64, 8);
    }

    @Test
    void fluidsFlowIntoAClaimOnlyFromTheSameOwnersLand() {
        assertFalse(ProtectionHooks.canFluidFlow(level, at(15), at(16)));
        assertTrue(ProtectionHooks.canFluidFlow(level, at(16), at(17)));
        assertTrue(ProtectionHooks.canFluidFlow(level, at(16), at(15)));
        assertTrue(ProtectionHooks.canFluidFlow(level, at(47), at(48)));
        assertFalse(ProtectionHooks.canFluidFlow(level, new BlockPos(20, 64, 15), new BlockPos(20, 64, 16)));
    }

    @Test
    void fireAffectsClaimedBlocksOnlyWithFireSpreadOn() {
        assertFalse(ProtectionHooks.canFireAffect(level, at(20)));
        assertTrue(ProtectionHooks.canFireAffect(level, at(10)));
        host.run("olivia tp 20 65 8");
        host.run("olivia /claims permission public fire_spread true");
        assertTrue(ProtectionHooks.canFireAffect(level, at(20)));
    }
}
