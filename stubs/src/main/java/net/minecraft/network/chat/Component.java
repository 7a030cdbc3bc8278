/*
 * Stand-in for Minecraft's Component: chat text that is literal or translated, with a style and
 * appended siblings.
 */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.locale.Language;

/**
 * Text shown to a player; resolved into a string in a language when it is shown. A Brigadier
 * {@link Message}, so command errors can carry it.
 */
public interface Component extends Message {

    /** The text as the current {@link Language} shows it. */
    default String getString() {
        return resolve(Language.getInstance());
    }

    /** The text as the given language shows it: translations filled in, siblings appended. */
    String resolve(Language language);

    Style getStyle();

    static MutableComponent empty() {
        return new MutableComponent(null, "", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, null, args);
    }

    /** A translation whose fallback is shown by a client that has no text for the key. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(key, null, fallback, args);
    }
}
