/*
 * Stand-in for Brigadier's CommandNode and its literal and argument kinds, folded into one class:
 * a node is a literal when it has no argument type. Only the builders and the dispatcher use it.
 */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** One word of a command: a fixed literal or a typed argument, with its handler and children. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> customSuggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> customSuggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.customSuggestions = customSuggestions;
    }

    public void addChild(CommandNode<S> node) {
        this.children.put(node.name, node);
    }

    public Collection<CommandNode<S>> getChildren() {
        return this.children.values();
    }

    public Command<S> getCommand() {
        return this.command;
    }

    public boolean canUse(S source) {
        return this.requirement.test(source);
    }

    /** A literal matching the next word is the only candidate; otherwise every argument child is. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String rest = input.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = this.children.get(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.type == null) {
            return List.of(literal);
        }
        return this.children.values().stream().filter(n -> n.type != null).toList();
    }

    /** Reads this node's word, recording it and, for an argument, its value in the context. */
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (this.type == null) {
            // getRelevantNodes offers a literal only when the next word is exactly it.
            reader.setCursor(start + this.name.length());
        } else {
            context.withArgument(this.name, this.type.parse(reader));
        }
        context.withNode(this, start, reader.getCursor());
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        if (this.type != null) {
            return this.customSuggestions != null
                    ? this.customSuggestions.getSuggestions(context, builder)
                    : this.type.listSuggestions(context, builder);
        }
        if (this.name.startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(this.name);
        }
        return builder.buildFuture();
    }
}
