package io.github.ixvofen.claims.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Claims kept in the world's saved data across a restart, and the file formats the loader takes. */
class ClaimSavedDataTest {

    @TempDir
    Path dir;

    /** Runs the lines on a new host on the same world folder and returns what they printed. */
    private String run(String... lines) {
        HostConsole console = new HostConsole(dir.resolve("world"));
        console.run(lines);
        console.host().stop();
        return console.printed();
    }

    private static final String[] CHECK = {"join alice op", "join bob", "alice /claims info", "alice /claims settings",
            "alice /claims admin limits bob", "alice tp 0 64 0 minecraft:the_nether", "alice /claims info"};

    /** alice claims spawn in the overworld and the nether, with bob as member, public PvP, settings and bob's limit. */
    @BeforeEach
    void firstRun() {
        run("join alice op", "join bob", "alice /claim Home", "alice /claims trust bob",
                "alice /claims permission public pvp true", "alice /claims settings welcome text Hello there",
                "alice /claims settings alarm owner true", "alice /claims admin limits bob chunks 50",
                "alice tp 0 64 0 minecraft:the_nether", "alice /claim Hell");
    }

    @Test
    void claimsSurviveARestart() {
        String shown = run(CHECK);
        for (String line : new String[] {"Claim Home (owner alice, 1 chunks)", "Claim flags: PvP",
                "Member bob: Use blocks, Open containers, Use items, Use entities",
                "Welcome: Home - Hello there", "Visitor alarm: owner on, members off", "chunks 50 (own limit)",
                "Claim Hell (owner alice, 1 chunks)"}) {
            assertTrue(shown.contains(line), line + " missing in:\n" + shown);
        }
    }

    @Test
    void olderFormatLoadsNewerRefusesAndABadClaimIsSkipped() throws Exception {
        Path file = dir.resolve("world/data/dioaddons_claims.dat");
        CompoundTag tag = NbtIo.readCompressed(file);
        // Format 1 files were written before format_version existed.
        tag.remove("format_version");
        NbtIo.writeCompressed(tag, file);
        assertTrue(run(CHECK).contains("Claim Home (owner alice, 1 chunks)"));

        // A newer format stops the start with migrate's message and leaves the file alone.
        tag.put("format_version", IntTag.valueOf(3));
        NbtIo.writeCompressed(tag, file);
        byte[] written = Files.readAllBytes(file);
        Throwable e = assertThrows(RuntimeException.class, () -> new HostConsole(dir.resolve("world")));
        while (e.getCause() != null) e = e.getCause();
        assertEquals("Claims data format 3 is newer than supported 2. Refusing to load to avoid data loss.",
                e.getMessage());
        assertArrayEquals(written, Files.readAllBytes(file));

        // A claim whose id is no UUID is left out (and logged); the nether claim still loads.
        tag.remove("format_version");
        ((CompoundTag) ((ListTag) tag.get("claims")).get(0)).put("id", StringTag.valueOf("home"));
        NbtIo.writeCompressed(tag, file);
        String shown = run(CHECK);
        assertTrue(shown.contains("This land is unclaimed.") && shown.contains("Claim Hell"), shown);
    }
}
