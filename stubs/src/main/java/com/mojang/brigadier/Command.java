/*
 * Stand-in for Brigadier's Command: the handler a node runs when the parsed input ends on it.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Runs a parsed command; the result goes back to the caller of {@link CommandDispatcher#execute}. */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
