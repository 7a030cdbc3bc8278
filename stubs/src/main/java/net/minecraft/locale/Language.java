/*
 * Stand-in for Minecraft's Language: the translations of one client language. The local client
 * makes its own language current; a client without the mods knows none of their keys.
 */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Key-to-text translations. */
public class Language {
    /** What a client without the mods knows: none of their keys. */
    public static final Language EMPTY = new Language(Map.of());
    private static volatile Language instance = EMPTY;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /**
     * Loads a client language as the game does: en_us first, then the language itself over it, from
     * the {@code assets/<namespace>/lang} files on the class path.
     */
    public static Language load(String code, Iterable<String> namespaces) {
        Map<String, String> texts = new HashMap<>();
        for (String c : new String[] {"en_us", code}) {
            for (String ns : namespaces) {
                try (InputStream in = Language.class.getResourceAsStream("/assets/" + ns + "/lang/" + c + ".json")) {
                    if (in == null) continue;
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        texts.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Bad language file " + ns + "/" + c, e);
                }
            }
        }
        return new Language(texts);
    }

    public String getOrDefault(String key, String fallback) {
        return this.texts.getOrDefault(key, fallback);
    }
}
