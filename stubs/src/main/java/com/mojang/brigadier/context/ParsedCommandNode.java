/*
 * Stand-in for Brigadier's ParsedCommandNode: a node and the part of the input it read, given as
 * start and end positions instead of a StringRange.
 */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the parse went through, with where its word starts and ends in the input. */
public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}
