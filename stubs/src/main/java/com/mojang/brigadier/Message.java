/*
 * Stand-in for Brigadier's Message: the text of an error; the game's Component is one.
 */
package com.mojang.brigadier;

/** Text shown for a command error. Built-in errors pass a lambda returning plain text. */
@FunctionalInterface
public interface Message {
    String getString();
}
