/*
 * Stand-in for Brigadier's CommandDispatcher: a working parser and executor over a tree of literal
 * and argument nodes, without redirects and forks, which no caller uses. Error texts are those the
 * game shows for Brigadier's built-in errors.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the registered commands; parses input against them, runs it and completes it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(this.root, new StringReader(command), new CommandContext<>(source));
    }

    /**
     * Tries each child the source may use on a copy of the reader and context, going deeper after
     * a space, and keeps the branch that read the most input without errors. Where no child fits,
     * the result stops at this node with the children's errors.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new HashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) {
                continue;
            }
            CommandContext<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        // false sorts first: fully read input wins, then a branch without errors.
        return potentials.stream()
                .min(Comparator.comparing((ParseResults<S> p) -> p.getReader().canRead())
                        .thenComparing(p -> !p.getExceptions().isEmpty()))
                .orElseGet(() -> new ParseResults<>(contextSoFar, original, errors));
    }

    /**
     * Runs the command the input ends on. Input left unread fails with the one node error there
     * is, else as an unknown command (a node the source may not use reads as unknown too); input
     * ending on a node without a handler is an incomplete command.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw reader.error("Unknown or incomplete command, see below for error");
        }
        if (context.getCommand() == null) {
            throw reader.error("Unknown or incomplete command, see below for error");
        }
        return context.getCommand().run(context);
    }

    /**
     * Completes the last word of the parsed input: the children, usable by the source, of the
     * last node parsed before it, each offering its literal or its argument's suggestions.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = parse.getReader().getString();
        CommandNode<S> parent = this.root;
        int start = 0;
        for (ParsedCommandNode<S> parsed : context.getNodes()) {
            if (parsed.end() >= input.length()) {
                // The input ends inside this node's text: that word is the one being completed.
                start = parsed.start();
                break;
            }
            parent = parsed.node();
            start = parsed.end() + 1;
        }
        List<String> texts = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(context.getSource())) {
                try {
                    child.listSuggestions(context, new SuggestionsBuilder(input, start)).join()
                            .getList().forEach(s -> texts.add(s.getText()));
                } catch (CommandSyntaxException ignored) {
                    // A provider that fails offers nothing, as in Brigadier.
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(
                texts.stream().distinct().sorted().map(Suggestion::new).toList()));
    }
}
