/*
 * Stand-in for Brigadier's SuggestionsBuilder: collects completions for the word that starts at
 * a given position of the input.
 */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Gathers the suggestions for the input's text from {@code start} on. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** The part of the word already typed. */
    public String getRemaining() {
        return this.input.substring(this.start);
    }

    /** As in Brigadier, the word exactly as already typed is not offered again. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) {
            this.result.add(new Suggestion(text));
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(this.result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
