/*
 * Stand-in for Brigadier's Suggestion: only its text, as nothing reads the range it replaces.
 */
package com.mojang.brigadier.suggestion;

/** One completion of the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
