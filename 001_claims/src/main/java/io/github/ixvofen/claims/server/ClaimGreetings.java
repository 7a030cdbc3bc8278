/*
 * Checks each online player's position against the claim store on a throttled schedule and
 * compares the result with the claim recorded for that player last time. When the claim changes,
 * it shows the old claim's farewell and the new claim's welcome. Entering visitors can also send a
 * chat alarm and a bell sound to the claim's online owner and members. These alarms are limited
 * per visitor and claim by a configurable cooldown. ClaimsService owns the instance, calls tick()
 * every server tick and calls onLogout; format() turns TextFormat runs into styled components for
 * these messages.
 */
package io.github.ixvofen.claims.server;

import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimMember;
import io.github.ixvofen.claims.core.ClaimSettings;
import io.github.ixvofen.claims.core.TextFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * Detects territory crossings and shows the entering/leaving messages, and
 * alarms owners and members when a visitor enters. Runs its own tick counter
 * and checks every {@link #CHECK_TICKS} ticks.
 */
final class ClaimGreetings {
    /**
     * Only every tenth call of tick() does any work, so the pre-incremented counter fires on calls
     * 10, 20, 30 and so on.
     */
    private static final int CHECK_TICKS = 10;

    private final ClaimsService service;
    private final MinecraftServer server;

    /** Claim each online player is standing in. */
    private final Map<UUID, UUID> inside = new HashMap<>();
    /** Last alarm time per (intruder, claim), to enforce the cooldown. */
    private final Map<String, Long> alarms = new HashMap<>();
    /**
     * Counts calls to tick() and drives both the check cadence and the periodic pruning of expired
     * alarm entries.
     */
    private int ticks;

    ClaimGreetings(ClaimsService service, MinecraftServer server) {
        this.service = service;
        this.server = server;
    }

    void onLogout(ServerPlayer p) {
        inside.remove(p.getUUID());
    }

    void tick() {
        if (++this.ticks % CHECK_TICKS != 0) return;
        // Clearing the map while greetings are disabled means that, once they are re-enabled,
        // everyone standing in a claim is treated as newly entering and is greeted.
        if (!ClaimsConfig.SERVER.greetingsEnabled.get()) {
            this.inside.clear();
            return;
        }
        // The setting in seconds becomes milliseconds to match System.currentTimeMillis; for
        // example, 30 gives 30000.
        long cooldown = ClaimsConfig.SERVER.alarmCooldownSeconds.get() * 1000L;

        // Expired alarms must not accumulate until the server restarts.
        if (this.ticks % 1200 == 0) {
            // 1200 is a multiple of 10, so this prune lands on a check call; an entry older than
            // the cooldown could no longer block an alarm, so dropping it changes nothing.
            long now = System.currentTimeMillis();
            this.alarms.values().removeIf(t -> now - t > cooldown);
        }

        for (ServerPlayer p : this.server.getPlayerList().getPlayers()) {
            // Spectators count as outside every claim, so switching to spectator inside a claim
            // produces that claim's farewell.
            Claim now = p.isSpectator() ? null : this.service.claimAt(p.level(), p.blockPosition());
            UUID nowId = now == null ? null : now.id();
            UUID before = this.inside.get(p.getUUID());
            // Objects.equals treats null and null as equal, so walking through wilderness or
            // staying inside one claim sends nothing.
            if (Objects.equals(before, nowId)) continue;

            // Only claimed positions are stored, so a missing entry always means the player was
            // last seen outside any claim.
            if (nowId == null) this.inside.remove(p.getUUID());
            else this.inside.put(p.getUUID(), nowId);

            // Claim gone (disband / unclaim) — there is no instance to read
            // the farewell from anymore.
            if (before != null) this.service.store().claim(before).ifPresent(c -> left(p, c));
            // The farewell goes out before the welcome, so walking straight from one claim into
            // another sends both in that order.
            if (now != null) entered(p, now, cooldown);
        }
    }

    private void left(ServerPlayer p, Claim c) {
        ClaimSettings s = c.settings();
        if (s.hasFarewell()) greet(p, c, s.farewellTitle(), s.farewell());
    }

    private void entered(ServerPlayer p, Claim c, long cooldown) {
        ClaimSettings s = c.settings();
        if (s.hasWelcome()) greet(p, c, s.welcomeTitle(), s.welcome());

        // Alarms are only raised for players who are neither owner nor member.
        boolean visitor = !c.isOwner(p.getUUID()) && !c.isMember(p.getUUID());
        // The welcome has already been shown at this point; only the alarm depends on visitor
        // status and the alarms setting.
        if (!visitor || !s.alarms()) return;

        long now = System.currentTimeMillis();
        // The key pairs visitor and claim, for example "visitorUUID|claimId", so one visitor's
        // cooldown runs separately for each claim.
        String key = p.getUUID() + "|" + c.id();
        Long last = this.alarms.get(key);
        // Inside the cooldown nothing is sent and the stored time is not refreshed, so the window
        // always counts from the last alarm actually raised.
        if (last != null && now - last < cooldown) return;
        // The time is stored before any recipient is looked up, so the cooldown starts even when
        // no owner or member is online.
        this.alarms.put(key, now);

        // getPlayer yields null for offline players, and alarm() ignores those.
        if (s.alarmOwner()) alarm(this.server.getPlayerList().getPlayer(c.owner()), p, c);
        if (s.alarmMembers()) for (ClaimMember m : c.members())
            alarm(this.server.getPlayerList().getPlayer(m.id()), p, c);
    }

    private void greet(ServerPlayer p, Claim c, String title, String text) {
        // These are the placeholder values that welcome and farewell templates can use through
        // TextFormat.fill.
        Map<String, String> values = Map.of(
                "player", p.getGameProfile().getName(),
                "claim", c.name(), "owner", c.ownerName());
        // No title configured: use the claim name as the headline.
        Component head = title.isEmpty()
                ? Component.literal(c.name()).withStyle(ChatFormatting.GOLD)
                : format(TextFormat.fill(title, values));
        Component body = format(TextFormat.fill(text, values));

        switch (ClaimsConfig.SERVER.greetingDisplay.get()) {
            case TITLE -> {
                // Fade in 10, stay 50 and fade out 15 ticks. The subtitle is sent before the
                // title, because the title packet is what makes the client display both.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
                p.connection.send(new ClientboundSetSubtitleTextPacket(body));
                p.connection.send(new ClientboundSetTitleTextPacket(head));
            }
            // Passing true shows the message on the action bar instead of in chat.
            case ACTION_BAR -> p.displayClientMessage(
                    Component.empty().append(head).append(" ").append(body), true);
            case CHAT -> p.sendSystemMessage(
                    Component.empty().append(head)
                            .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(body));
        }
    }

    private static void alarm(@Nullable ServerPlayer to, ServerPlayer visitor, Claim c) {
        // Offline recipients are skipped, and so is the entering player if they are among the
        // recipients.
        if (to == null || to == visitor) return;
        to.sendSystemMessage(
                ServerLang.tr(to, "dioaddons_claims.alarm.text", visitor.getGameProfile().getName(), c.name())
                        .withStyle(ChatFormatting.GOLD));
        // Volume and pitch are both 0.8, and the sound plays only for this recipient.
        to.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    /**
     * Converts a formatted string into a styled chat component. Run flags:
     * 1 bold, 2 italic, 4 strikethrough, 0x10 underlined.
     */
    static MutableComponent format(String text) {
        MutableComponent out = Component.empty();
        for (TextFormat.Run r : TextFormat.runs(text)) {
            Style st = Style.EMPTY;
            // A negative colour means the run sets no colour and keeps whatever it inherits.
            if (r.color() >= 0) st = st.withColor(TextColor.fromRgb(r.color()));
            // Unset flags pass null rather than false, which leaves the attribute unspecified; for
            // example, flags 0x11 yield bold plus underlined.
            st = st.withBold((r.flags() & TextFormat.BOLD) != 0 ? true : null)
                    .withItalic((r.flags() & TextFormat.ITALIC) != 0 ? true : null)
                    .withUnderlined((r.flags() & TextFormat.UNDERLINE) != 0 ? true : null)
                    .withStrikethrough((r.flags() & TextFormat.STRIKE) != 0 ? true : null);
            // Each run becomes its own literal sibling under an empty root, so styles never leak
            // from one run to the next.
            out.append(Component.literal(r.text()).withStyle(st));
        }
        return out;
    }
}
