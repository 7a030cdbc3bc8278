/*
 * Tests the claims screen's payloads end to end. Alice, the local client, opens the screen. Each
 * payload goes to the server through PacketDistributor.sendToServer, then one tick runs and the
 * screen's private state and feedback fields are read by reflection. State carries a square grid
 * of cell indexes into gridClaims, each claim's relation to the viewer, the claims she may manage,
 * her usage against her limits, and the feedback of the last action. Feedback is compared as a
 * whole: the ok flag, a key under "dioaddons_claims." and string arguments.
 */
package io.github.ixvofen.claims.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;
import io.github.ixvofen.claims.client.ClaimsScreen;
import io.github.ixvofen.claims.core.ClaimSettings;
import io.github.ixvofen.claimsapi.ChunkCoord;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The claims screen's payloads, sent as the screen sends them and answered by the server. */
class PayloadsTest {
    @TempDir
    Path dir;
    private HostConsole console;

    @AfterEach
    void stop() {
        if (console != null) console.host().stop();
    }

    /** Starts a world, runs the lines, then alice (the local client) opens the claims screen. */
    private void start(String... lines) {
        console = new HostConsole(dir.resolve("world"));
        console.run(lines);
        // The two ticks let the screen's request reach the server and its first state come back.
        console.run("alice press G", "tick 2");
    }

    /** Sends from the local client, runs one tick, and gives the state the screen then holds. */
    private StatePayload send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        // One tick is enough for the server to answer and the screen to store the new state.
        console.run("tick");
        return state();
    }

    /** A field of the open screen: its latest state, or the latest feedback, which a push without one keeps. */
    private static Object screen(String field) {
        try {
            // Reflection fails the test with an AssertionError if the field is renamed.
            Field f = ClaimsScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(Minecraft.getInstance().screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static StatePayload state() {
        return (StatePayload) screen("state");
    }

    private static void assertFeedback(boolean ok, String key, String... args) {
        assertEquals(new StatePayload.Feedback(ok, "dioaddons_claims." + key, List.of(args)), screen("feedback"));
    }

    /** Each grid claim's owner name with its relation. */
    private static Map<String, Byte> relations(StatePayload s) {
        Map<String, Byte> m = new HashMap<>();
        // Keys are owner names, so a second claim of the same owner would overwrite the first.
        for (StatePayload.GridClaim c : s.gridClaims()) m.put(c.ownerName(), c.relation());
        return m;
    }

    private static UUID claimOf(StatePayload s, String owner) {
        return s.gridClaims().stream().filter(c -> c.ownerName().equals(owner)).findFirst().orElseThrow().id();
    }

    private static List<Long> chunks(int... xz) {
        Long[] keys = new Long[xz.length / 2];
        // Values are read as x, z pairs; for example chunks(5, 7, 5, 5) gives pack(5, 7) and
        // pack(5, 5), and an odd last value is dropped.
        for (int i = 0; i < keys.length; i++) keys[i] = ChunkCoord.pack(xz[2 * i], xz[2 * i + 1]);
        return List.of(keys);
    }

    @Test
    void stateRequestAndAdminActions() {
        // Bob owns chunk (2, 0) and has trusted alice, so he shows as MEMBER. Carol's x of -40
        // falls in chunk -3 and shows as OTHER. Alice's own claim is at (0, 0).
        start("join alice op", "join bob", "join carol", "join van vanilla",
                "bob tp 40 64 8", "bob /claim", "bob /claims trust alice",
                "carol tp -40 64 8", "carol /claim", "alice /claim");
        StatePayload s = state();
        assertEquals("minecraft:overworld", s.dimension());
        assertEquals(10, s.radius());
        // Radius 10 gives 2 * 10 + 1 = 21 cells a side; the middle cell is index 10 * 21 + 10 =
        // 220.
        assertEquals(21 * 21, s.cells().length);
        // Row z - centerZ + radius, column x - centerX + radius: alice's chunk (0, 0) is the middle cell.
        assertEquals(StatePayload.OWN, s.gridClaims().get(s.cells()[10 * 21 + 10]).relation());
        assertEquals(Map.of("alice", StatePayload.OWN, "bob", StatePayload.MEMBER, "carol", StatePayload.OTHER),
                relations(s));
        assertEquals(List.of("alice"), s.manageable().stream().map(StatePayload.ClaimDetail::ownerName).toList());
        assertEquals(List.of(1, 100, 1, 10), List.of(s.usedChunks(), s.maxChunks(), s.usedClaims(), s.maxClaims()));
        assertTrue(s.admin() && !s.bypass() && s.feedback() == null);
        // The list leaves out alice herself but includes van, who has no client mod.
        assertEquals(List.of("bob", "carol", "van"), s.onlinePlayers());

        UUID carols = claimOf(s, "carol");
        // With bypass on, the admin's state marks every foreign claim ADMIN_EDITABLE and lists all
        // three as manageable.
        s = send(new AdminActionPayload(AdminActionPayload.Op.TOGGLE_ADMIN_MODE, Optional.empty(), ""));
        assertFeedback(true, "admin.bypass_on");
        assertEquals(Map.of("alice", StatePayload.OWN, "bob", StatePayload.ADMIN_EDITABLE,
                "carol", StatePayload.ADMIN_EDITABLE), relations(s));
        assertEquals(3, s.manageable().size());

        s = send(new AdminActionPayload(AdminActionPayload.Op.TELEPORT, Optional.of(carols), ""));
        assertFeedback(true, "admin.teleported", "Claim 1", "carol");
        // The view recentres on Carol's chunk x, -3.
        assertEquals(-3, s.centerX());

        s = send(new AdminActionPayload(AdminActionPayload.Op.TRANSFER, Optional.of(carols), "nobody"));
        assertFeedback(false, "error.player_not_found", "nobody");
        s = send(new AdminActionPayload(AdminActionPayload.Op.TRANSFER, Optional.of(carols), "bob"));
        assertFeedback(true, "admin.transferred", "Claim 1", "bob");
        // The transfer keeps the claim id and changes only its owner.
        assertEquals("bob", s.gridClaims().stream().filter(c -> c.id().equals(carols)).findFirst().orElseThrow().ownerName());
    }

    @Test
    void claimAndReleaseAreas() {
        // Bob's claim is chunk (8, 5), from 136 / 16 and 88 / 16 rounded down.
        start("join alice op", "join bob", "bob tp 136 64 88", "bob /claim");
        // An L-shape in scattered order becomes one new claim.
        StatePayload s = send(new ClaimChunksPayload(true, Optional.empty(), chunks(5, 7, 5, 5, 5, 6, 6, 5)));
        // The argument counts the chunks that changed. The later numbers bear this out: 6 chunks
        // plus (7, 5) is 7, (5, 10) makes 8 and (5, 11) is refused, hence "1". The release then
        // frees (5, 10) and (5, 9), hence "2", and refuses Bob's chunk.
        assertFeedback(true, "gui.claimed", "4");
        UUID farm = s.manageable().get(0).id();
        // A row into the selected claim.
        s = send(new ClaimChunksPayload(true, Optional.of(farm), chunks(5, 8, 5, 9)));
        assertFeedback(true, "gui.claimed", "2");
        assertEquals(List.of(6, 1), List.of(s.manageable().get(0).chunkCount(), s.usedClaims()));
        // Across bob's claim at (8, 5): (7, 5) joins, (8, 5) is taken, (9, 5) would not touch.
        s = send(new ClaimChunksPayload(true, Optional.of(farm), chunks(7, 5, 8, 5, 9, 5)));
        assertFeedback(false, "result.already_claimed", "1");
        s = send(new ClaimChunksPayload(true, Optional.empty(), chunks(17, 0)));
        // Chunk 17 lies past the distance of 16 chunks from alice that the server allows.
        assertFeedback(false, "error.too_far", "16");

        console.run("alice /claims admin limits alice chunks 8");
        s = send(new ClaimChunksPayload(true, Optional.of(farm), chunks(5, 10, 5, 11)));
        assertFeedback(false, "result.chunk_limit", "1");
        assertEquals(List.of(8, 8), List.of(s.usedChunks(), s.maxChunks()));

        s = send(new ClaimChunksPayload(false, Optional.empty(), chunks(5, 10, 5, 9, 8, 5)));
        assertFeedback(false, "result.not_owner", "2");
        s = send(new ClaimChunksPayload(false, Optional.empty(), chunks(5, 8)));
        assertFeedback(true, "gui.released", "1");
        // 8 chunks minus the 2 and the 1 released leaves 5.
        assertEquals(5, s.usedChunks());
    }

    @Test
    void editsAndRefusedAdminActions() {
        start("join alice", "join bob", "alice /claim");
        UUID id = state().manageable().get(0).id();
        StatePayload s = send(new EditClaimPayload(EditClaimPayload.Op.RENAME, id, Optional.empty(), "Farm", 0));
        assertFeedback(true, "gui.saved");
        assertEquals("Farm", s.manageable().get(0).name());

        // The name is trimmed before lookup, as the feedback's "nobody" shows.
        s = send(new EditClaimPayload(EditClaimPayload.Op.ADD_MEMBER, id, Optional.empty(), " nobody ", 3));
        assertFeedback(false, "error.player_not_found", "nobody");
        s = send(new EditClaimPayload(EditClaimPayload.Op.ADD_MEMBER, id, Optional.empty(), "bob", 3));
        UUID bob = s.manageable().get(0).members().get(0).id();
        assertEquals(List.of(new StatePayload.Member(bob, "bob", 3)), s.manageable().get(0).members());
        s = send(new EditClaimPayload(EditClaimPayload.Op.SET_MEMBER, id, Optional.of(bob), "", 5));
        assertEquals(5, s.manageable().get(0).members().get(0).mask());
        s = send(new EditClaimPayload(EditClaimPayload.Op.REMOVE_MEMBER, id, Optional.of(bob), "", 0));
        assertEquals(List.of(), s.manageable().get(0).members());
        s = send(new EditClaimPayload(EditClaimPayload.Op.SET_MEMBER, id, Optional.of(bob), "", 5));
        // Bob was removed just before, so no member changes and the count is "0".
        assertFeedback(false, "result.member_not_found", "0");
        s = send(new EditClaimPayload(EditClaimPayload.Op.SET_PUBLIC, id, Optional.empty(), "", 6));
        assertEquals(6, s.manageable().get(0).publicMask());

        ClaimSettings settings = new ClaimSettings("Hi", "Welcome", "Bye", "Come back", true, false);
        s = send(new ClaimSettingsPayload(id, settings));
        assertFeedback(true, "gui.saved");
        assertEquals(settings, s.manageable().get(0).settings());

        s = send(new AdminActionPayload(AdminActionPayload.Op.TRANSFER, Optional.of(id), "bob"));
        // Alice is not an operator here, so the transfer is refused and she stays the owner.
        assertFeedback(false, "error.not_admin");
        assertEquals("alice", s.manageable().get(0).ownerName());

        s = send(new EditClaimPayload(EditClaimPayload.Op.DELETE, id, Optional.empty(), "", 0));
        assertFeedback(true, "gui.saved");
        assertEquals(List.of(), s.manageable());
    }

    @Test
    void stateIsPushedOnChangeUntilUnsubscribed() {
        start("join alice", "join bob");
        StatePayload s = state();
        console.run("bob tp 40 64 8");
        console.run("bob /claim");
        console.run("tick");
        // Bob's claim changed the world, so the server pushed a new state object without alice
        // sending anything; such a push carries no feedback.
        assertNotSame(s, s = state());
        assertEquals(Map.of("bob", StatePayload.OTHER), relations(s));
        assertEquals(null, s.feedback());

        console.run("alice tp 56 64 8");
        console.run("tick 10");
        // Block 56 lies in chunk 3; ten ticks give the server time to see the move and push.
        assertEquals(3, state().centerX());
        console.run("alice tp 0 64 0 minecraft:the_nether");
        console.run("tick 10");
        assertEquals("minecraft:the_nether", state().dimension());

        s = send(UnsubscribePayload.INSTANCE);
        console.run("bob /unclaim");
        console.run("alice tp 0 64 0 minecraft:overworld");
        console.run("tick 10");
        // After unsubscribing, neither a claim change nor a dimension change replaces the screen's
        // state.
        assertSame(s, state());
    }

    @Test
    void codecsRefuseOversizedInput() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeEnum(EditClaimPayload.Op.RENAME);
        buf.writeLong(0).writeLong(0).writeBoolean(false);
        // The two longs and the false stand for the claim id and an absent member. The
        // 65-character name fits the write limit of 100, so only the decoder's own, shorter limit
        // can refuse it.
        buf.writeUtf("x".repeat(65), 100);
        buf.writeVarInt(0);
        assertThrows(RuntimeException.class, () -> EditClaimPayload.CODEC.decode(buf));

        FriendlyByteBuf chunks = new FriendlyByteBuf();
        chunks.writeBoolean(true).writeBoolean(false);
        // The count alone, one over MAX_CHUNKS, is refused before any chunk is read.
        chunks.writeVarInt(ClaimChunksPayload.MAX_CHUNKS + 1);
        assertThrows(IllegalArgumentException.class, () -> ClaimChunksPayload.CODEC.decode(chunks));
    }
}
