/*
 * Stand-in for Brigadier's CommandContext, also doing the work of its CommandContextBuilder: the
 * dispatcher fills it while parsing and copies it before trying each branch.
 */
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The source running a command, the argument values parsed so far and the nodes they came from. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(this.source);
        copy.arguments.putAll(this.arguments);
        copy.nodes.addAll(this.nodes);
        copy.command = this.command;
        return copy;
    }

    public S getSource() {
        return this.source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        return clazz.cast(this.arguments.get(name));
    }

    public Command<S> getCommand() {
        return this.command;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return this.nodes;
    }

    public void withArgument(String name, Object value) {
        this.arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node, int start, int end) {
        this.nodes.add(new ParsedCommandNode<>(node, start, end));
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }
}
