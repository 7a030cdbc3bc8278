package io.github.ixvofen.claims.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;

import io.github.ixvofen.claims.HostConsole;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each player reads the mod's messages in their own client's language, and a client
 * without the mod reads the server's fallback in the closest bundled language (es_MX gets es_es,
 * fr_fr English).
 */
class ServerLangTest {
    @TempDir
    Path dir;

    @Test
    void playersReadTheirLanguageOrTheFallback() {
        String seen = new HostConsole(dir.resolve("world")).run("join Alice lang en_us", "join Bob vanilla lang es_MX",
                "join Carol vanilla lang fr_fr", "Alice /claim", "Bob /claims info", "Carol /claims info",
                "Bob /claims delete", "Carol /claims help", "stop");
        assertEquals("""
                [Alice chat] Chunk 0, 0 added to Claim 1 (1/100 chunks).
                [Bob chat] Terreno Claim 1 (dueño Alice, 1 chunks)
                [Bob chat] Tú puedes: ninguno
                [Bob chat] Reglas del terreno: ninguno
                [Carol chat] Claim Claim 1 (owner Alice, 1 chunks)
                [Carol chat] You may: none
                [Carol chat] Claim flags: none
                [Bob chat] No puedes gestionar este terreno.
                [Carol chat] /claim [name] - claim the chunk you stand in
                """, seen.lines().filter(l -> l.startsWith("[")).limit(9).reduce("", (a, b) -> a + b + "\n"));
        assertFalse(seen.contains("dioaddons_claims."), seen);
    }

    /** Every language file holds the keys of en_us, so no client falls back to a raw key. */
    @Test
    void languageFilesHoldTheSameKeys() {
        assertEquals(keys("en_us"), keys("es_es"));
    }

    private static Set<String> keys(String code) {
        return JsonParser.parseReader(new InputStreamReader(ServerLangTest.class.getResourceAsStream(
                "/assets/dioaddons_claims/lang/" + code + ".json"), StandardCharsets.UTF_8)).getAsJsonObject().keySet();
    }
}
