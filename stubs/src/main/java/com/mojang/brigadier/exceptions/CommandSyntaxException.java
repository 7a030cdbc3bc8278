/*
 * Stand-in for Brigadier's CommandSyntaxException: an error message, plus the input and position
 * it points at when it came from parsing.
 */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error meant for the player; the game shows its message as a failure. */
public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        return this.message.getString();
    }

    public Message getRawMessage() {
        return this.message;
    }

    /** The parsed command, or null for an error a handler threw. */
    public String getInput() {
        return this.input;
    }

    public int getCursor() {
        return this.cursor;
    }
}
