/*
 * Loads the mod's bundled JSON language files from the classpath on first use and caches each one
 * as a key-to-text map. It picks the closest bundled language for a player's client locale. tr()
 * builds translatable components whose fallback is the server-resolved text, so a client that has
 * the key uses its own translation while others still see localized words. raw() returns that
 * resolved text as a plain string for callers that need one.
 */
package io.github.ixvofen.claims.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Server-side localization for messages sent in chat and action bar.
 *
 * <p>Reads the bundled `lang/*.json` files, resolves keys in the player's
 * language (falling back to English) and uses that text as the fallback of
 * translatable components, so players without the client-side translations
 * still see localized text.
 */
public final class ServerLang {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Only these codes can come out of bestLanguage; every other locale maps onto one of them.
     */
    private static final String[] BUNDLED = {"en_us", "es_es"};
    /**
     * computeIfAbsent reads each file only once. Results stay cached for the life of the process,
     * including empty maps from missing or unreadable files.
     */
    private static final Map<String, Map<String, String>> LANGS = new ConcurrentHashMap<>();

    private ServerLang() {}

    private static Map<String, String> lang(String code) {
        return LANGS.computeIfAbsent(code, ServerLang::read);
    }

    private static Map<String, String> read(String code) {
        Map<String, String> map = new HashMap<>();
        String path = "/assets/dioaddons_claims/lang/" + code + ".json";
        // The path is absolute from the classpath root; a missing file gives a null stream and an
        // empty map.
        try (InputStream in = ServerLang.class.getResourceAsStream(path)) {
            if (in != null) {
                JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // Values are read as strings; a non-primitive value throws, which is caught below
                // and leaves only the entries read before it.
                obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (Exception e) {
            // Failures are logged and the partial or empty map is returned, so lookups fall back
            // instead of failing.
            LOGGER.warn("Could not read {}", path, e);
        }
        return map;
    }

    /** Picks a bundled language: exact match first, then same language, then English. */
    private static String bestLanguage(@Nullable String requested) {
        if (requested == null) return "en_us";
        String code = requested.toLowerCase(Locale.ROOT);
        for (String b : BUNDLED) if (b.equals(code)) return b;
        // For example, "es_MX" lowercases to es_mx and has no exact match, so prefix "es_" picks
        // es_es. fr_fr finds nothing and gets en_us, and a bare "es" becomes prefix "es_".
        String prefix = code.contains("_") ? code.substring(0, code.indexOf('_') + 1) : code + "_";
        for (String b : BUNDLED) if (b.startsWith(prefix)) return b;
        return "en_us";
    }

    /**
     * Raw text (with unfilled {@code %s} placeholders) for a key in a
     * language; falls back to English, then to the key itself.
     */
    public static String raw(@Nullable String language, String key) {
        String value = lang(bestLanguage(language)).get(key);
        // A key missing from both maps returns itself, so the raw key text is shown.
        if (value == null) value = lang("en_us").getOrDefault(key, key);
        return value;
    }

    /**
     * Translatable component for a player, with the text in the player's
     * language (or English) as fallback when the client lacks the key.
     */
    public static MutableComponent tr(@Nullable ServerPlayer player, String key, Object... args) {
        // Without a player the language is null, and bestLanguage then chooses en_us.
        String language = player == null ? null : player.clientInformation().language();
        // The args go into the component, which fills the %s placeholders whether the client uses
        // its own translation or this fallback.
        return Component.translatableWithFallback(key, raw(language, key), args);
    }

    /** Convenience for commands: resolves in their player's language if they have one. */
    public static MutableComponent tr(CommandSourceStack source, String key, Object... args) {
        return tr(source.getPlayer(), key, args);
    }
}
