/*
 * Shows a claims map: the server's StatePayload supplies a row-major grid of chunk cells that
 * index into gridClaims, plus the claims the player may manage, and the screen paints that grid
 * over a terrain image. The image is sampled from the client level, shaded on a background thread
 * and uploaded back on the client thread. Left drags on the grid become ClaimChunksPayload
 * requests, while the right-hand panel's tab decides which widgets init builds; every button only
 * sends a payload and waits for the next onState to refresh. rebuildWidgets runs after every
 * state, selection or tab change, so all text drafts live in fields rather than in the boxes.
 */
package io.github.ixvofen.claims.client;

import io.github.ixvofen.claims.client.terrain.TerrainSampler;
import io.github.ixvofen.claims.client.terrain.TerrainTexture;
import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.core.ClaimSettings;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.core.PermissionTemplate;
import io.github.ixvofen.claims.network.AdminActionPayload;
import io.github.ixvofen.claims.network.ClaimChunksPayload;
import io.github.ixvofen.claims.network.ClaimSettingsPayload;
import io.github.ixvofen.claims.network.EditClaimPayload;
import io.github.ixvofen.claims.network.RequestStatePayload;
import io.github.ixvofen.claims.network.StatePayload;
import io.github.ixvofen.claims.network.UnsubscribePayload;
import io.github.ixvofen.claimsapi.ChunkCoord;
import io.github.ixvofen.render.MapStyle;
import io.github.ixvofen.render.TopDownScene;
import io.github.ixvofen.render.TopDownShader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The claim map: a top-down texture of the surrounding terrain (sampled client-side from the loaded
 * chunks) with the chunk grid and claims painted over it, tooltips with chunk coordinates and hovered
 * claims, drag selection of chunks to claim/abandon, and a tabbed manage panel on the right. Opening
 * the screen requests the state from the server; closing it sends {@link UnsubscribePayload}.
 */
public final class ClaimsScreen extends Screen {

    /**
     * Layout sizes in GUI pixels: outer margin, panel width, list row height, and how many rows
     * the claim and member lists show before scrolling.
     */
    private static final int MARGIN = 8;
    private static final int PANEL_W = 200;
    private static final int ROW_H = 11;
    private static final int CLAIM_ROWS = 6;
    private static final int MEMBER_ROWS = 3;

    private static final int COLOR_BG = 0xFF161616;        // grid background / frame
    private static final int COLOR_FREE = 0xFF333333;      // claimable free chunk
    private static final int COLOR_OWN = 0xFF2E8B3A;       // own claim
    /**
     * Brighter variant drawn for a relation 0 claim while it is the claim selected in the panel.
     */
    private static final int COLOR_OWN_SELECTED = 0xFF5FD06C;
    private static final int COLOR_MEMBER = 0xFF2F6DB5;
    private static final int COLOR_OTHER = 0xFFA83232;
    private static final int COLOR_ADMIN = 0xFFC7802B;     // another player's claim, editable in admin mode
    private static final int COLOR_ADMIN_SELECTED = 0xFFF0B060;
    private static final int ADMIN_TEXT = 0xFFF0B060;      // admin accents / border line
    private static final int ALPHA_FILL = 0x66000000;
    private static final int GRID_LINE = 0x33000000;

    private static final int TERRAIN_REFRESH_TICKS = 100; // re-sample every ~5s

    /**
     * Selected panel tab; init builds a different widget set for each value and renderPanel draws
     * the matching labels.
     */
    private enum Tab { CLAIMS, MEMBERS, PUBLIC, SETTINGS }

    /** Top-down terrain image of the shown area. */
    private final TerrainTexture terrain = new TerrainTexture();
    /** Bumped per request (and on close); results of older requests are dropped on arrival. */
    private int terrainGeneration;
    /**
     * Set while a sample is in flight; requestTerrain refuses to start another until the
     * completion callback clears it, whether the result is kept or dropped.
     */
    private boolean terrainPending;
    /**
     * Center chunk, radius and dimension the uploaded texture was sampled for. renderGrid draws
     * the texture only while these equal the current state, and onState compares them to decide
     * when to resample. Long.MIN_VALUE, -1 and the empty string are starting values that no state
     * matches.
     */
    private long terrainCenter = Long.MIN_VALUE;
    private int terrainRadius = -1;
    private String terrainDimension = "";
    /** Texture pixels per block the current texture was shaded at. */
    private int terrainScale;
    /**
     * Client ticks since the last sample started; tick() resamples once this reaches
     * TERRAIN_REFRESH_TICKS, so terrain changes show up without reopening the screen.
     */
    private int ticksSinceTerrain;

    /**
     * Latest server state; null until the first onState, and most drawing and input paths return
     * early while it is null.
     */
    private @Nullable StatePayload state;
    private StatePayload.@Nullable Feedback feedback;
    /**
     * Millisecond time until which the last feedback line stays in the footer; each state that
     * carries feedback pushes it six seconds ahead.
     */
    private long feedbackUntil;
    private Tab tab = Tab.CLAIMS;

    /** Claim selected in the manage panel, by id; null = the auto entry. */
    private @Nullable UUID selectedClaim;
    private @Nullable UUID selectedMember;

    /**
     * Drafts are kept outside the edit boxes because rebuildWidgets recreates the boxes; each box
     * is filled from its draft and writes back through its responder.
     */
    private String nameDraft = "";
    private String memberDraft = "";
    private String filterDraft = "";
    /** Draft for admin-mode ownership transfer. */
    private String transferDraft = "";
    /**
     * Counter stepping through the online player list on the members tab; it only grows, and
     * floorMod maps it into range.
     */
    private int onlineIndex;
    private int claimScroll;
    private int memberScroll;
    /**
     * Two-step delete: the first press arms this and relabels the button, the second sends DELETE.
     * Any new state or selection change disarms it.
     */
    private boolean confirmDelete;

    // Layout cached in init.
    private int gridX;
    private int gridY;
    /**
     * Cell side in pixels and grid side length in cells (2 * radius + 1), both computed by init
     * from the radius known at that time.
     */
    private int cell;
    private int size;
    /**
     * Starts as the configured grid radius sent with the first request, then follows each state's
     * radius.
     */
    private int radius;
    private int panelX;
    private int panelY;
    private int claimListY;
    private int memberListY;

    // Drag state (grid column/row).
    private boolean dragging;
    /**
     * Drag corners in grid cells. The start cell fixes claim or abandon mode in applySelection;
     * the end follows the mouse, clamped to the grid.
     */
    private int dragStartCol;
    private int dragStartRow;
    private int dragEndCol;
    private int dragEndRow;

    private @Nullable EditBox nameBox;
    private @Nullable EditBox memberBox;
    private @Nullable EditBox filterBox;
    /** Settings-tab drafts: welcome title, welcome text, farewell title, farewell text. */
    private final String[] greetingDrafts = {"", "", "", ""};
    /** Selected claim id the settings drafts above belong to. */
    private @Nullable UUID greetingDraftsOf;
    /** The server's texts the drafts were last loaded from, alarms left out. */
    private @Nullable ClaimSettings greetingDraftsFrom;
    /** Settings-tab boxes, checked in onState so drafts being edited are not overwritten. */
    private final List<EditBox> greetingBoxes = new ArrayList<>();

    public ClaimsScreen() {
        super(Component.translatable("dioaddons_claims.gui.title"));
        // The request goes out from the constructor, before init, so the screen shows its loading
        // text until onState arrives.
        this.radius = ClaimsConfig.CLIENT.gridRadius.get();
        send(new RequestStatePayload(radius));
    }

    private static void send(CustomPacketPayload payload) {
        // Without a connection the payload is dropped, and callers get no signal either way.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(payload);
        }
    }

    /** Applies a state from the server and re-lays out the widgets. */
    void onState(StatePayload newState) {
        // Replaces the whole state; nothing from the previous state is merged in.
        this.state = newState;
        if (newState.feedback() != null) {
            this.feedback = newState.feedback();
            // Feedback persists across later states that carry none, until this deadline passes.
            this.feedbackUntil = Util.getMillis() + 6000L;
        }
        // Re-sample the terrain when the shown area changed.
        long here = ChunkCoord.pack(newState.centerX(), newState.centerZ());
        // Only a change of center, radius or dimension forces a resample here; otherwise tick()
        // keeps refreshing on its timer.
        if (here != terrainCenter || newState.radius() != terrainRadius
                || !newState.dimension().equals(terrainDimension)) {
            requestTerrain();
        }
        this.radius = newState.radius();
        // A selection whose claim is no longer in the manageable list falls back to the auto
        // entry, together with its member selection.
        if (selectedClaim != null && detail(selectedClaim) == null) {
            selectedClaim = null;
            selectedMember = null;
        }
        StatePayload.ClaimDetail d = selectedDetail();
        // The name box is left alone while focused, so a state arriving mid-typing does not
        // overwrite the text.
        if (d != null && (nameBox == null || !nameBox.isFocused())) {
            nameDraft = d.name();
        }
        // Drops the member selection when that member is no longer listed on the selected claim.
        if (d != null && selectedMember != null
                && d.members().stream().noneMatch(m -> m.id().equals(selectedMember))) {
            selectedMember = null;
        }
        // Any incoming state disarms a pending delete, including a state that answers an unrelated
        // action.
        confirmDelete = false;
        // Greeting drafts: reload on a claim switch, or when the server's texts changed (a save or
        // a clear) and no greeting box is being edited; an alarm toggle keeps unsaved drafts.
        if (d != null && (!d.id().equals(greetingDraftsOf)
                || !d.settings().withAlarms(false, false).equals(greetingDraftsFrom)
                && greetingBoxes.stream().noneMatch(AbstractWidget::isFocused))) {
            loadGreetingDrafts(d);
        }
        // Widgets capture the claim detail and masks at build time, so they are rebuilt after
        // every state.
        rebuildWidgets();
    }

    private void loadGreetingDrafts(StatePayload.ClaimDetail d) {
        // Index order matches greetingDrafts and the greetingBox calls in initSettingsTab: welcome
        // title, welcome text, farewell title, farewell text.
        ClaimSettings st = d.settings();
        greetingDrafts[0] = st.welcomeTitle();
        greetingDrafts[1] = st.welcome();
        greetingDrafts[2] = st.farewellTitle();
        greetingDrafts[3] = st.farewell();
        greetingDraftsOf = d.id();
        greetingDraftsFrom = st.withAlarms(false, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // The counter is reset by requestTerrain itself; when a request is skipped it keeps
        // counting and retries every tick.
        if (++ticksSinceTerrain >= TERRAIN_REFRESH_TICKS) {
            requestTerrain();
        }
    }

    /**
     * Texture pixels per block: the screen pixels per block, rounded and clamped to 1..4.
     */
    private int terrainScale() {
        // Example: cell 10 at GUI scale 3 is 30 screen pixels per chunk, 1.875 per block, rounded
        // to 2. The cap of 4 bounds texture size: a radius 8 area is 272 blocks, so at most 1088
        // pixels per side.
        double screenPixelsPerBlock = cell * Minecraft.getInstance().getWindow().getGuiScale() / 16.0;
        return (int) Math.max(1, Math.min(4, Math.round(screenPixelsPerBlock)));
    }

    /**
     * Samples the loaded world top-down and shades it off the render thread, then uploads the image.
     * Only one sample in flight at a time. The grid is drawn immediately (terrain shows through once
     * ready).
     */
    private void requestTerrain() {
        Minecraft mc = Minecraft.getInstance();
        StatePayload st = this.state;
        // Skips when a sample is already running, before the first state, or when the client's
        // level is in a different dimension than the state, since the loaded level would show the
        // wrong world.
        if (terrainPending || st == null || mc.level == null
                || !mc.level.dimension().location().toString().equals(st.dimension())) {
            return;
        }
        // The timer restarts when the request starts, not when it completes.
        ticksSinceTerrain = 0;
        terrainPending = true;
        int r = st.radius();
        // Side length in blocks covering all 2r+1 chunks, e.g. r = 8 gives 17 * 16 = 272; the
        // sample starts at block (centerX - r) * 16, the west edge of the first column's chunk.
        int blocks = (2 * r + 1) * 16;
        int scale = terrainScale();
        // Captured generation; any later request or removed() bumps the field so this result is
        // discarded.
        final int generation = ++terrainGeneration;
        // Sampled on the render thread (level access), shaded on a worker, uploaded back on the render
        // thread — CompletableFuture.whenCompleteAsync(exec) marshals the result back.
        TopDownScene scene = TerrainSampler.sample(
                mc.level, (st.centerX() - r) * 16, (st.centerZ() - r) * 16, blocks, blocks);
        // Shading runs on the shared background executor; the completion stage runs on the
        // Minecraft client executor, so the field writes and the texture upload happen on the
        // render thread.
        CompletableFuture
                .supplyAsync(() -> TopDownShader.shade(
                        scene,
                        MapStyle.DIORAMA,
                        scale), Util.backgroundExecutor())
                .whenCompleteAsync((pixels, error) -> {
                    // Cleared on failure and on stale results too, so neither blocks later
                    // requests.
                    terrainPending = false;
                    // An exception or a stale generation leaves the previous texture and its
                    // metadata untouched. The metadata comes from st, the state at request time,
                    // so renderGrid shows the new image only while the current state still matches
                    // it.
                    if (error == null && generation == terrainGeneration) {
                        terrain.upload(pixels, blocks * scale, blocks * scale);
                        terrainCenter = ChunkCoord.pack(st.centerX(), st.centerZ());
                        terrainRadius = r;
                        terrainDimension = st.dimension();
                        terrainScale = scale;
                    }
                }, mc);
    }

    @Override
    public void removed() {
        // Drop any in-flight sample along with the texture on the way out.
        terrainGeneration++;
        // Frees the texture before the unsubscribe is sent; a late completion is already rejected
        // by the bumped generation.
        terrain.close();
        // Only when the server knows the unsubscribe channel.
        ClientPacketListener connection =
                Minecraft.getInstance().getConnection();
        if (connection != null && connection.hasChannel(UnsubscribePayload.TYPE)) {
            PacketDistributor.sendToServer(UnsubscribePayload.INSTANCE);
        }
        super.removed();
    }

    /**
     * Looks only among the manageable claims; ids of grid claims the player cannot manage return
     * null.
     */
    private @Nullable StatePayload.ClaimDetail detail(UUID id) {
        if (state == null || id == null) {
            return null;
        }
        for (StatePayload.ClaimDetail d : state.manageable()) {
            if (d.id().equals(id)) {
                return d;
            }
        }
        return null;
    }

    private @Nullable StatePayload.ClaimDetail selectedDetail() {
        return selectedClaim == null ? null : detail(selectedClaim);
    }

    /**
     * Null when no claim or no member is selected, or when the selected member id is not among the
     * claim's members.
     */
    private @Nullable StatePayload.Member selectedMemberEntry() {
        StatePayload.ClaimDetail d = selectedDetail();
        if (d == null || selectedMember == null) {
            return null;
        }
        return d.members().stream().filter(m -> m.id().equals(selectedMember)).findFirst().orElse(null);
    }

    /** True when the claim belongs to another player. */
    private static boolean othersClaim(StatePayload.ClaimDetail d) {
        // Without a local player this returns false, so nothing counts as another player's claim.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && !d.ownerId().equals(player.getUUID());
    }

    /** Admin mode (bypass) is active. */
    private boolean adminMode() {
        // Reads the bypass flag of the latest state; false before any state arrives.
        return state != null && state.bypass();
    }

    private void select(@Nullable UUID claimId) {
        // Switching claims resets the member selection, member scroll, name draft and delete
        // arming before the rebuild.
        selectedClaim = claimId;
        selectedMember = null;
        memberScroll = 0;
        StatePayload.ClaimDetail d = selectedDetail();
        nameDraft = d == null ? "" : d.name();
        confirmDelete = false;
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // size follows radius, which onState sets before rebuildWidgets; before any state it uses
        // the configured radius.
        size = 2 * radius + 1;
        int top = 26;
        int availW = width - PANEL_W - (MARGIN + 16);
        int availH = height - top - 40;
        // Example: a 640x360 screen with size 17 gives availW 416 and availH 294, so cell = 294 /
        // 17 = 17. The cell never drops below 2 pixels.
        cell = Math.max(2, Math.min(availW, availH) / size);
        // Re-sample when the user rescales the GUI — the supersample factor is baked in at sample time.
        if (state != null && terrainScale != 0 && terrainScale != terrainScale()) {
            requestTerrain();
        }
        int gridPx = cell * size;
        // Centers the grid in the space left of the panel; with the example, gridPx 289 leaves
        // 127, so gridX = 8 + 63 = 71.
        gridX = MARGIN + Math.max(0, (availW - gridPx) / 2);
        gridY = top;
        panelX = width - PANEL_W - MARGIN;
        panelY = top;

        // Tab row: text widths plus an even share of the spare space; the last tab takes the remainder
        // so the row ends exactly at the panel's right edge.
        String[] tabKeys = {"dioaddons_claims.gui.tab.claims", "dioaddons_claims.gui.tab.members",
                "dioaddons_claims.gui.tab.public", "dioaddons_claims.gui.tab.settings"};
        int[] tabW = new int[4];
        int textW = 0;
        for (int i = 0; i < 4; i++) {
            tabW[i] = this.font.width(Component.translatable(tabKeys[i])) + 6;
            textW += tabW[i];
        }
        // The 6 is the three 2-pixel gaps. Example: text widths summing to 150 leave spare 44, so
        // the first three tabs each grow by 11, and the last tab takes whatever remains up to
        // panelX + PANEL_W.
        int spare = PANEL_W - 6 - textW;
        int tx = panelX;
        for (int i = 0; i < 4; i++) {
            int w = i == 3 ? panelX + PANEL_W - tx : tabW[i] + spare / 4;
            addTab(Tab.values()[i], tabKeys[i], tx, w);
            tx += w + 2;
        }

        // Box references are cleared before the tab builds new ones, so onState's focus checks
        // never see boxes from an earlier layout.
        nameBox = null;
        memberBox = null;
        filterBox = null;
        greetingBoxes.clear();
        // Without state only the tab row exists.
        if (state == null) {
            return;
        }
        int y = panelY + 20;
        switch (tab) {
            case CLAIMS -> initClaimsTab(y);
            case MEMBERS -> initMembersTab(y);
            case PUBLIC -> initPublicTab(y);
            case SETTINGS -> initSettingsTab(y);
        }
    }

    private void addTab(Tab t, String key, int x, int w) {
        var b = Button.builder(Component.translatable(key), btn -> {
            tab = t;
            rebuildWidgets();
        }).bounds(x, panelY, w, 16).build();
        // The current tab's button is disabled to mark which tab is shown.
        b.active = tab != t;
        addRenderableWidget(b);
    }

    private void initClaimsTab(int y) {
        // The filter box exists only in admin mode, and claimEntries ignores filterDraft
        // otherwise.
        if (adminMode()) {
            filterBox = new EditBox(this.font, panelX, y + 4, PANEL_W, 16,
                    Component.translatable("dioaddons_claims.gui.admin.filter"));
            filterBox.setMaxLength(32);
            filterBox.setValue(filterDraft);
            filterBox.setHint(Component.translatable("dioaddons_claims.gui.admin.filter")
                    .withStyle(ChatFormatting.DARK_GRAY));
            // Each filter edit resets scrolling so the first match is visible.
            filterBox.setResponder(v -> {
                filterDraft = v;
                claimScroll = 0;
            });
            addRenderableWidget(filterBox);
        }
        // The 24 pixels hold either the filter box or the two usage lines that renderPanel draws
        // outside admin mode.
        y += 24;
        claimListY = y;
        y += CLAIM_ROWS * ROW_H + 6;
        StatePayload.ClaimDetail d = selectedDetail();
        nameBox = new EditBox(this.font, panelX, y, PANEL_W - 52, 16,
                Component.translatable("dioaddons_claims.gui.name"));
        nameBox.setMaxLength(ClaimStore.MAX_NAME_LENGTH);
        nameBox.setValue(nameDraft);
        nameBox.setResponder(v -> nameDraft = v);
        // With the auto entry selected, the name box and the rename button are disabled.
        nameBox.active = d != null;
        nameBox.setEditable(d != null);
        addRenderableWidget(nameBox);
        Button rename = Button.builder(Component.translatable("dioaddons_claims.gui.rename"), b -> {
            if (selectedClaim != null) {
                send(new EditClaimPayload(EditClaimPayload.Op.RENAME, selectedClaim, Optional.empty(),
                        nameDraft, 0));
            }
        }).bounds(panelX + PANEL_W - 50, y, 50, 16).build();
        rename.active = d != null;
        addRenderableWidget(rename);

        y += 20;
        // state.admin() gates the admin tools at all; adminMode() (the bypass flag) further gates
        // teleport and ownership transfer, while the mode toggle needs only the first.
        boolean admin = state.admin();
        // Delete narrows to make room for the teleport button in admin mode.
        int deleteW = admin && adminMode() ? PANEL_W - 52 : PANEL_W;
        // 52 leaves a 2-pixel gap before the 50-pixel teleport button placed at the same y.
        Button delete = Button.builder(
                Component.translatable(confirmDelete ? "dioaddons_claims.gui.delete_confirm" : "dioaddons_claims.gui.delete"),
                b -> {
                    if (selectedClaim == null) {
                        return;
                    }
                    // First press only arms and relabels; the rebuild is needed because the label
                    // is fixed when the button is built.
                    if (!confirmDelete) {
                        confirmDelete = true;
                        rebuildWidgets();
                    } else {
                        // Sends DELETE for the selected claim; onState then drops the selection if
                        // the claim is no longer manageable.
                        send(new EditClaimPayload(EditClaimPayload.Op.DELETE, selectedClaim, Optional.empty(), "", 0));
                        confirmDelete = false;
                    }
                }).bounds(panelX, y, deleteW, 16).build();
        delete.active = d != null;
        addRenderableWidget(delete);

        // Admin tools: teleport to the selected claim (admin mode only) and the admin mode toggle.
        if (!admin) {
            return;
        }
        if (adminMode()) {
            Button go = Button.builder(Component.translatable("dioaddons_claims.gui.admin.teleport"), b -> {
                if (selectedClaim != null) {
                    send(new AdminActionPayload(AdminActionPayload.Op.TELEPORT,
                            Optional.of(selectedClaim), ""));
                }
            }).bounds(panelX + PANEL_W - 50, y, 50, 16)
                    .tooltip(Tooltip.create(
                            Component.translatable("dioaddons_claims.gui.admin.teleport.desc")))
                    .build();
            go.active = d != null;
            addRenderableWidget(go);
        }
        y += 20;
        MutableComponent modeLabel = Component.translatable(adminMode()
                ? "dioaddons_claims.gui.admin.mode_on" : "dioaddons_claims.gui.admin.mode_off");
        // Pressing only asks the server to toggle; the label and highlight change when a state
        // with the new bypass flag arrives and the widgets are rebuilt.
        var mode = Button.builder(adminMode() ? modeLabel.withStyle(ChatFormatting.GOLD) : modeLabel,
                b -> send(new AdminActionPayload(AdminActionPayload.Op.TOGGLE_ADMIN_MODE, Optional.empty(), "")))
                .bounds(panelX, y, PANEL_W, 16)
                .tooltip(Tooltip.create(
                        Component.translatable("dioaddons_claims.gui.admin.mode.desc"))).build();
        addRenderableWidget(mode);

        // Ownership transfer of the selected claim to a player by name.
        if (adminMode() && d != null) {
            // The transfer row appears only with a concrete claim selected, since the payload
            // carries d.id().
            y += 20;
            EditBox transferBox = new EditBox(this.font, panelX, y, PANEL_W - 72, 16,
                    Component.translatable("dioaddons_claims.gui.admin.new_owner"));
            transferBox.setMaxLength(16);
            transferBox.setValue(transferDraft);
            transferBox.setResponder(v -> transferDraft = v);
            transferBox.setHint(Component.translatable("dioaddons_claims.gui.admin.new_owner")
                    .withStyle(ChatFormatting.DARK_GRAY));
            addRenderableWidget(transferBox);
            addRenderableWidget(Button.builder(Component.translatable("dioaddons_claims.gui.admin.transfer"), b -> {
                // Blank names are ignored; the name is trimmed and the draft cleared right after
                // sending, without waiting for a reply.
                if (!transferDraft.isBlank()) {
                    send(new AdminActionPayload(AdminActionPayload.Op.TRANSFER,
                            Optional.of(d.id()), transferDraft.trim()));
                    transferDraft = "";
                }
            }).bounds(panelX + PANEL_W - 70, y, 70, 16).build());
        }
    }

    private void initMembersTab(int y) {
        StatePayload.ClaimDetail d = selectedDetail();
        // Without a concrete claim the tab builds nothing, and renderPanel shows the hint text
        // instead.
        if (d == null) {
            return;
        }
        // 12 pixels leave room for the heading naming the claim.
        y += 12;
        memberListY = y;
        y += MEMBER_ROWS * ROW_H + 6;
        memberBox = new EditBox(this.font, panelX, y, PANEL_W - 52, 16,
                Component.translatable("dioaddons_claims.gui.player_name"));
        memberBox.setMaxLength(16);
        memberBox.setValue(memberDraft);
        memberBox.setResponder(v -> memberDraft = v);
        memberBox.setHint(Component.translatable("dioaddons_claims.gui.player_name")
                .withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(memberBox);
        addRenderableWidget(Button.builder(Component.translatable("dioaddons_claims.gui.add"), b -> {
            if (!memberDraft.isBlank()) {
                // New members start with the mask of the MEMBER template.
                send(new EditClaimPayload(EditClaimPayload.Op.ADD_MEMBER, d.id(),
                        Optional.empty(), memberDraft.trim(), Permission.toMask(PermissionTemplate.MEMBER.permissions())));
                memberDraft = "";
            }
        }).bounds(panelX + PANEL_W - 50, y, 50, 16).build());

        y += 18;
        List<String> online = state.onlinePlayers();
        if (!online.isEmpty()) {
            // Example: with three players online and onlineIndex 7, floorMod gives entry 1;
            // clicking fills the draft with that name and moves to the next.
            String next = online.get(Math.floorMod(onlineIndex, online.size()));
            addRenderableWidget(Button.builder(Component.translatable("dioaddons_claims.gui.online", next), b -> {
                memberDraft = next;
                onlineIndex++;
                rebuildWidgets();
            }).bounds(panelX, y, PANEL_W, 16).build());
            y += 18;
        }

        // Permission editing for the selected member.
        y += 2;
        StatePayload.Member m = selectedMemberEntry();
        if (m == null) {
            return;
        }
        // Button step from the height left below, split into six rows and clamped to 12..17; e.g.
        // height 360 with y 200 gives 158 / 6 = 26, clamped to 17.
        int step = Math.max(12, Math.min(17, (height - 42 - y) / 6));
        int bh = step - 1;
        // Three template buttons per row, (200 - 4) / 3 = 65 pixels wide with 2-pixel gaps.
        int tw = (PANEL_W - 4) / 3;
        int i = 0;
        for (PermissionTemplate t : PermissionTemplate.values()) {
            int mask = Permission.toMask(t.permissions());
            Button b = Button.builder(Component.translatable(t.translationKey()),
                    btn -> send(new EditClaimPayload(EditClaimPayload.Op.SET_MEMBER, d.id(), Optional.of(m.id()), "", mask)))
                    .bounds(panelX + (i++) * (tw + 2), y, tw, bh).build();
            // The template whose mask equals the member's current mask is shown disabled.
            b.active = m.mask() != mask;
            addRenderableWidget(b);
        }
        // Any templates beyond three would continue to the right; the toggles start one step plus
        // a pixel lower.
        y += step + 1;
        // Per-permission toggles for the selected member.
        y = addToggles(y, Permission.playerPermissions(), m.mask(), step, mask ->
                send(new EditClaimPayload(EditClaimPayload.Op.SET_MEMBER, d.id(), Optional.of(m.id()), "", mask)));

        // The remove button sits directly under the toggle grid that addToggles laid out.
        addRenderableWidget(Button.builder(Component.translatable("dioaddons_claims.gui.remove_member", m.name()),
                b -> send(new EditClaimPayload(EditClaimPayload.Op.REMOVE_MEMBER, d.id(), Optional.of(m.id()), "", 0)))
                .bounds(panelX, y + 1, PANEL_W, bh).build());
    }

    private void initPublicTab(int y) {
        StatePayload.ClaimDetail d = selectedDetail();
        if (d == null) {
            return;
        }
        // 24 pixels for the claim title and the players subheading drawn by renderPanel.
        y += 24;
        y = addToggles(y, Permission.playerPermissions(), d.publicMask(), 17, mask ->
                send(new EditClaimPayload(EditClaimPayload.Op.SET_PUBLIC, d.id(), Optional.empty(), "", mask)));
        y += 12;
        // Every permission outside the player set is shown as a flag. Both groups edit the same
        // publicMask, so each toggle sends the whole mask with one bit flipped.
        EnumSet<Permission> flags = EnumSet.complementOf(Permission.playerPermissions());
        addToggles(y, flags, d.publicMask(), 17, mask ->
                send(new EditClaimPayload(EditClaimPayload.Op.SET_PUBLIC, d.id(), Optional.empty(), "", mask)));
    }

    // Settings tab layout: the welcome, farewell and alarm groups start at these offsets below the
    // panel header. init and render must use the same offsets.
    private static final int SET_WELCOME = 13;
    /**
     * Each group spans 49 pixels: its label at the offset, the title box 11 below and the text box
     * 29 below, then the next group's label.
     */
    private static final int SET_FAREWELL = 62;
    private static final int SET_ALARM = 111;

    private void initSettingsTab(int y) {
        StatePayload.ClaimDetail d = selectedDetail();
        if (d == null) {
            return;
        }
        // Drafts are reloaded only when they belong to another claim, so edits survive rebuilds
        // caused by tab switches or other buttons.
        if (!d.id().equals(greetingDraftsOf)) {
            loadGreetingDrafts(d);
        }
        // Welcome / farewell: a title box above a text box each.
        greetingBox(0, ClaimSettings.MAX_TITLE, "dioaddons_claims.settings.title_hint", y + SET_WELCOME + 11);
        // Title boxes allow 64 characters and text boxes 256.
        greetingBox(1, ClaimSettings.MAX_TEXT, "dioaddons_claims.settings.text_hint", y + SET_WELCOME + 29);
        greetingBox(2, ClaimSettings.MAX_TITLE, "dioaddons_claims.settings.title_hint", y + SET_FAREWELL + 11);
        greetingBox(3, ClaimSettings.MAX_TEXT, "dioaddons_claims.settings.text_hint", y + SET_FAREWELL + 29);

        // Alarms: on/off buttons that send the change right away.
        ClaimSettings st = d.settings();
        // Alarm buttons sit 11 pixels under the alarm label and split the panel into two 99-pixel
        // halves.
        int ay = y + SET_ALARM + 11;
        int w = (PANEL_W - 2) / 2;
        // Each toggle passes st, the settings of the state this layout was built from, through
        // withAlarms with one flag inverted and the other kept.
        addRenderableWidget(onOff("dioaddons_claims.settings.alarm_owner", st.alarmOwner(), panelX, ay, w,
                () -> send(new ClaimSettingsPayload(d.id(), st.withAlarms(!st.alarmOwner(), st.alarmMembers())))));
        addRenderableWidget(onOff("dioaddons_claims.settings.alarm_members", st.alarmMembers(), panelX + w + 2, ay, w,
                () -> send(new ClaimSettingsPayload(d.id(), st.withAlarms(st.alarmOwner(), !st.alarmMembers())))));

        // One save and one clear action for all greeting texts.
        int by = ay + 22;
        // Save sends all four drafts with the alarm flags from st, so saving greetings keeps the
        // alarms as the last state had them; Clear does the same with empty texts.
        Button save = Button.builder(Component.translatable("dioaddons_claims.settings.save"),
                b -> send(new ClaimSettingsPayload(d.id(), new ClaimSettings(
                        greetingDrafts[0], greetingDrafts[1], greetingDrafts[2], greetingDrafts[3],
                        st.alarmOwner(), st.alarmMembers()))))
                .bounds(panelX, by, PANEL_W - 52, 16).build();
        addRenderableWidget(save);
        addRenderableWidget(Button.builder(Component.translatable("dioaddons_claims.settings.clear"),
                b -> send(new ClaimSettingsPayload(d.id(), new ClaimSettings(
                        "", "", "", "", st.alarmOwner(), st.alarmMembers()))))
                .bounds(panelX + PANEL_W - 50, by, 50, 16)
                .tooltip(Tooltip.create(
                        Component.translatable("dioaddons_claims.settings.clear.desc"))).build());
    }

    /**
     * One settings text box bound to {@code greetingDrafts[index]}; the format help shows as a tooltip.
     */
    private void greetingBox(int index, int max, String hintKey, int y) {
        EditBox box = new EditBox(this.font, panelX, y, PANEL_W, 16,
                Component.translatable(hintKey));
        box.setMaxLength(max);
        box.setValue(greetingDrafts[index]);
        box.moveCursorToStart(false);        // show the start of the text
        // The responder writes straight into the shared array, so drafts outlive this box across
        // rebuilds.
        box.setResponder(v -> greetingDrafts[index] = v);
        box.setHint(Component.translatable(hintKey).withStyle(ChatFormatting.DARK_GRAY));
        box.setTooltip(Tooltip.create(
                Component.translatable("dioaddons_claims.settings.format_help")));
        addRenderableWidget(box);
        // Registered so onState can tell whether any greeting box has focus.
        greetingBoxes.add(box);
    }

    private Button onOff(String key, boolean on, int x, int y, int w,
                         Runnable toggle) {
        // Check or cross prefix in green or red, followed by the label in white.
        MutableComponent label = Component.literal(on ? "✔ " : "✘ ")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED)
                .append(Component.translatable(key).withStyle(ChatFormatting.WHITE));
        return Button.builder(label, b -> toggle.run()).bounds(x, y, w, 16)
                .tooltip(Tooltip.create(
                        Component.translatable("dioaddons_claims.settings.alarm_help")))
                .build();
    }

    /** Lays out a flag group as a two-column button grid; returns the y below it. */
    private int addToggles(int y, EnumSet<Permission> perms, int currentMask, int step,
                           IntConsumer onChange) {
        // Two columns of (200 - 2) / 2 = 99 pixels; the i-th flag goes to column i % 2 and row i /
        // 2.
        int w = (PANEL_W - 2) / 2;
        int i = 0;
        for (Permission p : perms) {
            // A flag counts as on when its bit is set in the mask the widgets were built with.
            boolean on = (currentMask & p.bit()) != 0;
            MutableComponent label = Component.literal(on ? "✔ " : "✘ ")
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED)
                    .append(Component.translatable(p.translationKey()).withStyle(ChatFormatting.WHITE));
            int x = panelX + (i % 2) * (w + 2);
            int by = y + (i / 2) * step;
            // Clicking sends currentMask with this flag's bit flipped by XOR. currentMask is fixed
            // at build time, so two clicks before the next state both start from the same mask.
            Button b = Button.builder(label, btn -> onChange.accept(currentMask ^ p.bit()))
                    .bounds(x, by, w, step - 1)
                    .tooltip(Tooltip.create(
                            Component.translatable(p.translationKey() + ".desc")))
                    .build();
            addRenderableWidget(b);
            i++;
        }
        // Rows rounded up: 7 flags give (7 + 1) / 2 = 4 rows, so the returned y is four steps
        // lower.
        return y + ((perms.size() + 1) / 2) * step;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets draw first; map, panel text and footer go over them, and the grid tooltip last.
        super.render(g, mouseX, mouseY, partialTick);

        g.drawString(this.font, this.title, gridX, 6, 0xFFFFFF);
        if (adminMode()) {
            // Admin mode: a header tag plus a frame around the panel area.
            g.drawString(this.font, Component.translatable("dioaddons_claims.gui.admin.title"),
                    gridX + this.font.width(this.title) + 6, 6, ADMIN_TEXT);
            // The frame runs from just above the panel to 3 pixels above the screen bottom.
            g.renderOutline(panelX - 3, panelY - 3, PANEL_W + 6, height - panelY - 6, ADMIN_TEXT);
        }
        // Whose claim the panel shows while another player's claim is selected.
        StatePayload.ClaimDetail sel = selectedDetail();
        // Names the owner at the top of the panel whenever the selected claim belongs to another
        // player, cut to the panel width.
        if (sel != null && othersClaim(sel)) {
            String banner = Component.translatable("dioaddons_claims.gui.admin.editing", sel.ownerName()).getString();
            g.drawString(this.font, this.font.plainSubstrByWidth(banner, PANEL_W), panelX, 6, ADMIN_TEXT);
        }

        // Until the first state only the title, tabs and loading text are drawn.
        if (state == null) {
            g.drawCenteredString(this.font, Component.translatable("dioaddons_claims.gui.loading"),
                    width / 2, height / 2, 0xAAAAAA);
            return;
        }
        renderGrid(g, mouseX, mouseY);
        renderPanel(g, mouseX, mouseY);
        renderFooter(g);
        // Last, so the tooltip draws on top.
        renderGridTooltip(g, mouseX, mouseY);
    }

    private int colorFor(int idx) {
        // Negative cell indices are free chunks.
        if (idx < 0) {
            return COLOR_FREE;
        }
        StatePayload.GridClaim c = state.gridClaims().get(idx);
        boolean selected = c.id().equals(selectedClaim);
        // Relations 0 and 3 get a brighter colour when selected; relation 1 and every other value
        // have one colour each.
        return switch (c.relation()) {
            case StatePayload.OWN -> selected ? COLOR_OWN_SELECTED : COLOR_OWN;
            case StatePayload.MEMBER -> COLOR_MEMBER;
            case StatePayload.ADMIN_EDITABLE -> selected ? COLOR_ADMIN_SELECTED : COLOR_ADMIN;
            default -> COLOR_OTHER;
        };
    }

    private void renderGrid(GuiGraphics g, int mouseX, int mouseY) {
        int px = cell * size;
        // Map frame, so the square stays legible over dark terrain.
        g.fill(gridX - 1, gridY - 1, gridX + px + 1, gridY + px + 1, COLOR_BG);
        // cells is row-major with stateSize columns; each entry indexes gridClaims, or is negative
        // for a free chunk.
        int[] cells = state.cells();
        // stateSize comes from the state while size comes from the last init; the loops stop at
        // the smaller so a mismatch cannot index past either.
        int stateSize = 2 * state.radius() + 1;
        // The texture is used only when it was sampled for exactly this center, radius and
        // dimension; until then the flat colour fill is drawn.
        boolean showTerrain = terrain.ready()
                && terrainCenter == ChunkCoord.pack(state.centerX(), state.centerZ())
                && terrainRadius == state.radius()
                && terrainDimension.equals(state.dimension());

        if (showTerrain) {
            // The terrain image, stretched over the chunk area. Screen-Y-down matches blit's V mapping,
            // so no flip is needed.
            int shown = cell * stateSize;
            g.blit(TerrainTexture.ID, gridX, gridY, shown, shown, 0.0F, 0.0F,
                    terrain.width(), terrain.height(), terrain.width(), terrain.height());
        }
        int gap = !showTerrain && cell >= 6 ? 1 : 0; // fill mode keeps the dark grid-line look
        // A gap of 1 leaves a background-coloured line along the right and bottom of each cell.
        for (int row = 0; row < size && row < stateSize; row++) {
            for (int col = 0; col < size && col < stateSize; col++) {
                int idx = cells[row * stateSize + col];
                int x = gridX + col * cell;
                int y = gridY + row * cell;
                // Over terrain, free chunks stay unpainted and claimed ones keep their RGB with
                // alpha 0x66, e.g. own 0xFF2E8B3A becomes 0x662E8B3A.
                if (!showTerrain) {
                    g.fill(x, y, x + cell - gap, y + cell - gap, colorFor(idx));
                } else if (idx >= 0) {
                    // Claimed chunks get a translucent tint over the terrain; free chunks stay bare.
                    g.fill(x, y, x + cell, y + cell, (colorFor(idx) & 0x00FFFFFF) | 0x66000000);
                }
            }
        }
        if (showTerrain) {
            // Chunk lines only where they don't drown the terrain; claim edges always, thicker when the
            // cells are big enough to show.
            if (cell >= 5) {
                // One-pixel lines at every inner chunk boundary, i = 1 to stateSize - 1, each
                // spanning the whole map.
                for (int i = 1; i < stateSize; i++) {
                    g.fill(gridX + i * cell, gridY, gridX + i * cell + 1, gridY + px, GRID_LINE);
                    g.fill(gridX, gridY + i * cell, gridX + px, gridY + i * cell + 1, GRID_LINE);
                }
            }
            // Border thickness: 2 pixels once cells are 12 or larger, otherwise 1.
            int t = cell >= 12 ? 2 : 1;
            for (int row = 0; row < stateSize; row++) {
                for (int col = 0; col < stateSize; col++) {
                    int idx = cells[row * stateSize + col];
                    if (idx < 0) {
                        continue;
                    }
                    // Borders use the claim colour at full opacity, regardless of the tint.
                    int c = colorFor(idx) | 0xFF000000;
                    int x = gridX + col * cell;
                    int y = gridY + row * cell;
                    // An edge is drawn where the neighbour is outside the map or holds a different
                    // claim index, so adjacent chunks of one claim read as a single outlined
                    // shape.
                    if (col == 0 || cells[row * stateSize + col - 1] != idx) {
                        g.fill(x, y, x + t, y + cell, c);
                    }
                    if (col == stateSize - 1 || cells[row * stateSize + col + 1] != idx) {
                        g.fill(x + cell - t, y, x + cell, y + cell, c);
                    }
                    if (row == 0 || cells[(row - 1) * stateSize + col] != idx) {
                        g.fill(x, y, x + cell, y + t, c);
                    }
                    if (row == stateSize - 1 || cells[(row + 1) * stateSize + col] != idx) {
                        g.fill(x, y + cell - t, x + cell, y + cell, c);
                    }
                }
            }
        }
        if (dragging) {
            // Corners are ordered with min and max so drags in any direction give the same
            // rectangle.
            int c0 = Math.min(dragStartCol, dragEndCol);
            int c1 = Math.max(dragStartCol, dragEndCol);
            int r0 = Math.min(dragStartRow, dragEndRow);
            int r1 = Math.max(dragStartRow, dragEndRow);
            g.fill(gridX + c0 * cell, gridY + r0 * cell, gridX + (c1 + 1) * cell, gridY + (r1 + 1) * cell, 0x55FFFF55);
            g.renderOutline(gridX + c0 * cell, gridY + r0 * cell,
                    (c1 - c0 + 1) * cell, (r1 - r0 + 1) * cell, 0xFFFFFF55);
        }
        // Center chunk (the player's own) marked with a white outline box.
        int center = state.radius();
        // center = radius is the middle row and column; the outline starts a pixel up and left so
        // it surrounds the cell.
        g.renderOutline(gridX + center * cell - 1, gridY + center * cell - 1, cell + 1, cell + 1, 0xFFFFFFFF);
        // The player: a dot at the exact block position inside the center chunk cell.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Block offset into the center chunk as a fraction, e.g. X 100 with centerX 6 gives
            // (100 - 96) / 16 = 0.25, or 4 pixels into a 17-pixel cell; outside 0..1 no dot is
            // drawn.
            double fx = (player.getX() - state.centerX() * 16) / 16.0;
            double fz = (player.getZ() - state.centerZ() * 16) / 16.0;
            if (fx >= 0.0 && fx < 1.0 && fz >= 0.0 && fz < 1.0) {
                int dx = gridX + center * cell + (int) (fx * cell);
                int dz = gridY + center * cell + (int) (fz * cell);
                g.fill(dx - 1, dz - 1, dx + 1, dz + 1, 0xFFFFFFFF);
            }
        }
        // Row 0 holds the lowest chunk Z, which faces north, so the label sits above the grid.
        g.drawCenteredString(this.font, "N", gridX + px / 2, gridY - 10, 0xFFAAAAAA);
    }

    private void renderPanel(GuiGraphics g, int mouseX, int mouseY) {
        int y = panelY + 20;
        switch (tab) {
            case CLAIMS -> {
                // Usage counts are hidden in admin mode, where the filter box takes their place.
                if (!adminMode()) {
                    g.drawString(this.font, Component.translatable("dioaddons_claims.gui.usage_chunks",
                            state.usedChunks(), state.maxChunks()), panelX, y, 0xFFFFFF);
                    g.drawString(this.font, Component.translatable("dioaddons_claims.gui.usage_claims",
                            state.usedClaims(), state.maxClaims()), panelX, y + 10, 0xFFFFFF);
                }
                renderClaimList(g, mouseX, mouseY);
            }
            case MEMBERS -> {
                StatePayload.ClaimDetail d = selectedDetail();
                if (d == null) {
                    g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.gui.select_claim_first"),
                            panelX, y, PANEL_W, 0xAAAAAA);
                    return;
                }
                g.drawString(this.font, this.font.plainSubstrByWidth(
                        Component.translatable("dioaddons_claims.gui.members_of", d.name()).getString(), PANEL_W),
                        panelX, y, othersClaim(d) ? ADMIN_TEXT : 0xFFFFFF);
                renderMemberList(g, d, mouseX, mouseY);
                // The hint goes roughly where the permission buttons would start, lower by 18 when
                // the online player button is shown.
                if (selectedMember == null) {
                    g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.gui.select_member"),
                            panelX, memberListY + MEMBER_ROWS * ROW_H + 6 + 22
                                    + (state.onlinePlayers().isEmpty() ? 0 : 18), PANEL_W, 0x888888);
                }
            }
            case PUBLIC -> {
                StatePayload.ClaimDetail d = selectedDetail();
                if (d == null) {
                    g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.gui.select_claim_first"),
                            panelX, y, PANEL_W, 0xAAAAAA);
                    return;
                }
                g.drawString(this.font, this.font.plainSubstrByWidth(
                        Component.translatable("dioaddons_claims.gui.public_of", d.name()).getString(), PANEL_W),
                        panelX, y, othersClaim(d) ? ADMIN_TEXT : 0xFFFFFF);
                g.drawString(this.font, Component.translatable("dioaddons_claims.gui.public_players"),
                        panelX, y + 12, 0xAAAAAA);
                // Player toggles start at y + 24 with step 17, so the 68 covers four rows and
                // places this label just above the flag buttons when the player group fills four
                // rows.
                int flagsY = y + 24 + 68 + 2;
                g.drawString(this.font, Component.translatable("dioaddons_claims.gui.public_flags"),
                        panelX, flagsY, 0xAAAAAA);
            }
            case SETTINGS -> {
                StatePayload.ClaimDetail d = selectedDetail();
                if (d == null) {
                    g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.gui.select_claim_first"),
                            panelX, y, PANEL_W, 0xAAAAAA);
                    return;
                }
                g.drawString(this.font, this.font.plainSubstrByWidth(
                        Component.translatable("dioaddons_claims.settings.of", d.name()).getString(), PANEL_W),
                        panelX, y, othersClaim(d) ? ADMIN_TEXT : 0xFFFFFF);
                g.drawString(this.font, Component.translatable("dioaddons_claims.settings.welcome"),
                        panelX, y + SET_WELCOME, 0xAAAAAA);
                g.drawString(this.font, Component.translatable("dioaddons_claims.settings.farewell"),
                        panelX, y + SET_FAREWELL, 0xAAAAAA);
                g.drawString(this.font, Component.translatable("dioaddons_claims.settings.alarm"),
                        panelX, y + SET_ALARM, 0xAAAAAA);
                // Below the alarm row and the save row, and skipped when helpY is within 44 pixels
                // of the screen bottom.
                int helpY = y + SET_ALARM + 11 + 22 + 22;
                if (helpY + 20 < height - 24) {
                    g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.settings.placeholders"),
                            panelX, helpY, PANEL_W, 0x888888);
                }
            }
        }
    }

    /** Claim list entries for the manage panel; [0] is the auto entry (empty = no explicit selection). */
    private List<Optional<StatePayload.ClaimDetail>> claimEntries() {
        List<Optional<StatePayload.ClaimDetail>> list = new ArrayList<>();
        // The auto entry is always first, and the filter never removes it.
        list.add(Optional.empty());
        // Outside admin mode the filter is empty, so every manageable claim is listed.
        String filter = adminMode() ? filterDraft.trim().toLowerCase(Locale.ROOT) : "";
        for (StatePayload.ClaimDetail d : state.manageable()) {
            // Filter matches claim name or owner name.
            if (!filter.isEmpty()
                    && !d.name().toLowerCase(Locale.ROOT).contains(filter)
                    && !d.ownerName().toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            list.add(Optional.of(d));
        }
        return list;
    }

    private void renderClaimList(GuiGraphics g, int mouseX, int mouseY) {
        int y = claimListY;
        g.fill(panelX - 1, y - 1, panelX + PANEL_W + 1, y + CLAIM_ROWS * ROW_H + 1, 0xAA000000);
        List<Optional<StatePayload.ClaimDetail>> entries = claimEntries();
        // entries.size() - CLAIM_ROWS is negative for short lists; the outer max turns that into
        // 0. This is also where mouseScrolled's unbounded changes get clamped.
        claimScroll = Math.max(0, Math.min(claimScroll, entries.size() - CLAIM_ROWS));
        for (int i = 0; i < CLAIM_ROWS && i + claimScroll < entries.size(); i++) {
            Optional<StatePayload.ClaimDetail> e = entries.get(i + claimScroll);
            int ry = y + i * ROW_H;
            // The auto entry shows as selected while selectedClaim is null.
            boolean selected = e.isEmpty() ? selectedClaim == null : e.get().id().equals(selectedClaim);
            boolean hover = mouseX >= panelX && mouseX < panelX + PANEL_W && mouseY >= ry && mouseY < ry + ROW_H;
            if (selected) {
                g.fill(panelX, ry, panelX + PANEL_W, ry + ROW_H, 0x804080FF);
            } else if (hover) {
                g.fill(panelX, ry, panelX + PANEL_W, ry + ROW_H, 0x40FFFFFF);
            }
            if (e.isEmpty()) {
                Component text = Component.translatable("dioaddons_claims.gui.auto_claim");
                g.drawString(this.font, this.font.plainSubstrByWidth(text.getString(), PANEL_W - 4), panelX + 2, ry + 2, 0xAAAAAA);
                continue;
            }
            StatePayload.ClaimDetail d = e.get();
            // Drops the namespace before the first colon; without a colon indexOf gives -1 and the
            // whole id is kept.
            String dim = d.dimension().substring(d.dimension().indexOf(':') + 1);
            boolean others = othersClaim(d);
            // Other players' claims are prefixed with the owner name and drawn in the admin
            // colour.
            String main = (others ? d.ownerName() + ": " : "") + d.name() + " ";
            String extra = "(" + d.chunkCount() + ", " + dim + ")";
            String shown = this.font.plainSubstrByWidth(main, PANEL_W - 4);
            g.drawString(this.font, shown, panelX + 2, ry + 2, others ? ADMIN_TEXT : 0xFFFFFF);
            // The extra part only when the name fit completely; otherwise the name owns the row.
            if (shown.length() == main.length()) {
                int x = panelX + 2 + this.font.width(main);
                g.drawString(this.font, this.font.plainSubstrByWidth(extra, panelX + PANEL_W - 2 - x), x, ry + 2, 0x888888);
            }
        }
    }

    private void renderMemberList(GuiGraphics g, StatePayload.ClaimDetail d, int mouseX, int mouseY) {
        int y = memberListY;
        g.fill(panelX - 1, y - 1, panelX + PANEL_W + 1, y + MEMBER_ROWS * ROW_H + 1, 0xAA000000);
        List<StatePayload.Member> members = d.members();
        if (members.isEmpty()) {
            g.drawString(this.font, Component.translatable("dioaddons_claims.gui.no_members"),
                    panelX + 2, y + 2, 0x888888);
            return;
        }
        // Same clamp as the claim list, for the member rows.
        memberScroll = Math.max(0, Math.min(memberScroll, members.size() - MEMBER_ROWS));
        for (int i = 0; i < MEMBER_ROWS && i + memberScroll < members.size(); i++) {
            StatePayload.Member m = members.get(i + memberScroll);
            int ry = y + i * ROW_H;
            boolean hover = mouseX >= panelX && mouseX < panelX + PANEL_W && mouseY >= ry && mouseY < ry + ROW_H;
            if (m.id().equals(selectedMember)) {
                g.fill(panelX, ry, panelX + PANEL_W, ry + ROW_H, 0x804080FF);
            } else if (hover) {
                g.fill(panelX, ry, panelX + PANEL_W, ry + ROW_H, 0x40FFFFFF);
            }
            // A mask matching a template reads as that template; anything else as "Custom".
            String template = PermissionTemplate.matching(Permission.fromMask(m.mask()))
                    .map(t -> Component.translatable(t.translationKey()).getString())
                    .orElse(Component.translatable("dioaddons_claims.template.custom").getString());
            g.drawString(this.font, m.name(), panelX + 2, ry + 2, 0xFFFFFF);
            // Right-aligned so the template name ends 2 pixels inside the panel edge.
            g.drawString(this.font, template, panelX + PANEL_W - 2 - this.font.width(template), ry + 2, 0xAAAAAA);
        }
    }

    private void renderFooter(GuiGraphics g) {
        // The footer spans from the left margin to a margin before the panel.
        int width = panelX - MARGIN * 2;
        // Past the deadline the stored feedback is ignored, even if it is still set.
        StatePayload.Feedback fb = Util.getMillis() < feedbackUntil ? feedback : null;
        if (fb != null) {
            // The feedback args are passed as the translation's arguments.
            Component msg = Component.translatable(fb.key(), fb.args().toArray());
            g.drawString(this.font, this.font.plainSubstrByWidth(msg.getString(), width),
                    MARGIN, height - 34, fb.success() ? 0x80FF80 : 0xFF8080);
        }
        g.drawWordWrap(this.font, Component.translatable("dioaddons_claims.gui.hint"),
                MARGIN, height - 23, width, 0x888888);
    }

    /**
     * Info box at the cursor: the hovered chunk's coordinates, then either "free" or the claim's name
     * and owner, plus a note when the claim is editable through admin mode.
     */
    private void renderGridTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (dragging) {
            return; // the selection overlay is the feedback while dragging
        }
        int col = colAt(mouseX);
        int row = rowAt(mouseY);
        if (col < 0 || row < 0) {
            return;
        }
        // World chunk coordinates from grid offsets, e.g. column 0 with centerX 6 and radius 8 is
        // chunk X -2.
        int chunkX = state.centerX() - state.radius() + col;
        int chunkZ = state.centerZ() - state.radius() + row;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("dioaddons_claims.gui.chunk", chunkX, chunkZ)
                .withStyle(ChatFormatting.GRAY));
        // Uses the state's own row width, not the laid-out size, to index cells.
        int idx = state.cells()[row * (2 * state.radius() + 1) + col];
        if (idx < 0) {
            lines.add(Component.translatable("dioaddons_claims.gui.free"));
        } else {
            StatePayload.GridClaim c = state.gridClaims().get(idx);
            // Always show the owner alongside the name.
            lines.add(Component.literal(c.name()).withStyle(ChatFormatting.WHITE));
            lines.add(Component.translatable("dioaddons_claims.gui.owner", c.ownerName())
                    .withStyle(ChatFormatting.GRAY));
            // Relation 3 marks a claim that is editable through admin mode.
            if (c.relation() == StatePayload.ADMIN_EDITABLE) {
                lines.add(Component.translatable("dioaddons_claims.gui.admin.editable")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        g.renderTooltip(this.font, lines, Optional.empty(), mouseX, mouseY);
    }

    private int colAt(double mouseX) {
        if (state == null || mouseX < gridX) {
            return -1;
        }
        // Positions left of the grid are rejected before dividing, because a small negative offset
        // would truncate to column 0 instead of -1.
        int col = (int) ((mouseX - gridX) / cell);
        // Columns beyond either the state's width or the laid-out size count as outside.
        return col < 2 * state.radius() + 1 && col < size ? col : -1;
    }

    private int rowAt(double mouseY) {
        if (state == null || mouseY < gridY) {
            return -1;
        }
        int row = (int) ((mouseY - gridY) / cell);
        return row < 2 * state.radius() + 1 && row < size ? row : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so buttons and boxes over the panel take priority.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (state == null) {
            return false;
        }
        // Left button starts a drag selection; right button selects the claim under the cursor.
        int col = colAt(mouseX);
        int row = rowAt(mouseY);
        // Any click on the grid is consumed, even one that does nothing, such as a right click on
        // a claim the player cannot manage.
        if (col >= 0 && row >= 0) {
            if (button == 0) {
                dragging = true;
                dragStartCol = dragEndCol = col;
                dragStartRow = dragEndRow = row;
            } else if (button == 1) {
                int idx = state.cells()[row * (2 * state.radius() + 1) + col];
                // Grid claims may include claims missing from the manageable list; only manageable
                // ones can be selected this way.
                if (idx >= 0 && detail(state.gridClaims().get(idx).id()) != null) {
                    select(state.gridClaims().get(idx).id());
                }
            }
            return true;
        }
        if (mouseX >= panelX && mouseX < panelX + PANEL_W) {
            if (tab == Tab.CLAIMS && mouseY >= claimListY && mouseY < claimListY + CLAIM_ROWS * ROW_H) {
                // Row under the cursor plus the scroll offset gives the entry index, using the
                // same filtered list that renderClaimList draws.
                int i = (int) ((mouseY - claimListY) / ROW_H) + claimScroll;
                List<Optional<StatePayload.ClaimDetail>> entries = claimEntries();
                if (i < entries.size()) {
                    select(entries.get(i).map(StatePayload.ClaimDetail::id).orElse(null));
                }
                return true;
            }
            StatePayload.ClaimDetail d = selectedDetail();
            if (tab == Tab.MEMBERS && d != null && mouseY >= memberListY && mouseY < memberListY + MEMBER_ROWS * ROW_H) {
                // Rows past the end of the member list are ignored but still consume the click.
                int i = (int) ((mouseY - memberListY) / ROW_H) + memberScroll;
                if (i < d.members().size()) {
                    selectedMember = d.members().get(i).id();
                    rebuildWidgets();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // Clamped to the last valid cell, so dragging off the map keeps the selection at its
            // edge; floor sends offsets left of or above the grid to 0.
            int max = Math.min(size, 2 * state.radius() + 1) - 1;
            dragEndCol = Math.max(0, Math.min(max, (int) Math.floor((mouseX - gridX) / cell)));
            dragEndRow = Math.max(0, Math.min(max, (int) Math.floor((mouseY - gridY) / cell)));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The selection is applied on release of the left button only; other buttons fall through
        // to the widgets.
        if (dragging && button == 0) {
            dragging = false;
            applySelection();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX < panelX || state == null) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Scrolling up (positive scrollY) moves one row toward the start; every event moves
        // exactly one row regardless of its magnitude.
        int delta = scrollY > 0 ? -1 : 1;
        if (tab == Tab.CLAIMS) {
            claimScroll += delta; // render() clamps
        } else if (tab == Tab.MEMBERS) {
            memberScroll += delta;
        }
        return true;
    }

    private void applySelection() {
        int stateSize = 2 * state.radius() + 1;
        // The start cell alone decides the mode: a free start claims, a claimed start abandons.
        int startIdx = state.cells()[dragStartRow * stateSize + dragStartCol];
        boolean claim;
        if (startIdx < 0) {
            claim = true;
        } else {
            byte rel = state.gridClaims().get(startIdx).relation();
            // Only own and admin-editable claims can be abandoned; other claims stay untouched.
            if (rel != StatePayload.OWN && rel != StatePayload.ADMIN_EDITABLE) {
                return;
            }
            claim = false; // a drag starting on a claimed chunk abandons chunks
        }
        // Example: a 3x2 drag starting on a free cell, with one claimed cell inside, collects the
        // five free chunks; starting on an own claim collects only the relation 0 or 3 chunks in
        // the rectangle.
        List<Long> chunks = new ArrayList<>();
        for (int row = Math.min(dragStartRow, dragEndRow); row <= Math.max(dragStartRow, dragEndRow); row++) {
            for (int col = Math.min(dragStartCol, dragEndCol); col <= Math.max(dragStartCol, dragEndCol); col++) {
                int idx = state.cells()[row * stateSize + col];
                // Abandon drags can include chunks of several own or admin-editable claims at
                // once.
                boolean include = claim ? idx < 0
                        : idx >= 0 && (state.gridClaims().get(idx).relation() == StatePayload.OWN
                                || state.gridClaims().get(idx).relation() == StatePayload.ADMIN_EDITABLE);
                if (include) {
                    chunks.add(ChunkCoord.pack(state.centerX() - state.radius() + col,
                            state.centerZ() - state.radius() + row));
                }
            }
        }
        // A rectangle with no matching chunk sends nothing.
        if (chunks.isEmpty()) {
            return;
        }
        Optional<UUID> target = Optional.empty();
        StatePayload.ClaimDetail d = selectedDetail();
        // Otherwise the target stays empty, including with the auto entry selected or a claim from
        // another dimension.
        if (claim && d != null && d.dimension().equals(state.dimension())) {
            // New chunks go to the selected claim when it is in this dimension.
            target = Optional.of(d.id());
        }
        // Chunks go out as packed world chunk coordinates, offset from the grid origin centerX -
        // radius and centerZ - radius.
        send(new ClaimChunksPayload(claim, target, chunks));
    }
}
