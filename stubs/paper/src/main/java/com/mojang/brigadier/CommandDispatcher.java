// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs command lines and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }
    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** One matched node and the input span [start, end) it took. */
    private record Step<S>(CommandNode<S> node, int start, int end) { }

    /** How far a parse got: matched nodes, parsed arguments, end of the consumed input, error where it stopped. */
    private record Parse<S>(List<Step<S>> steps, Map<String, Object> args, int end, CommandSyntaxException error) { }

    private Parse<S> parse(String input, S source) {
        return parse(root, new StringReader(input), source, new ArrayList<>(), new LinkedHashMap<>(), 0);
    }

    /** Children worth trying at the cursor: the literal naming the next word first, then every argument. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String input = reader.getString();
        int space = input.indexOf(ARGUMENT_SEPARATOR_CHAR, reader.getCursor());
        String word = input.substring(reader.getCursor(), space < 0 ? input.length() : space);
        List<CommandNode<S>> out = new ArrayList<>();
        // Brigadier tries only the literal when the next word names one; this stub also tries
        // every argument child after it.
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) out.add(literal);
        for (CommandNode<S> child : node.getChildren()) if (child instanceof ArgumentCommandNode) out.add(child);
        return out;
    }

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, List<Step<S>> steps,
                           Map<String, Object> args, int end) {
        int start = reader.getCursor();
        Parse<S> best = new Parse<>(steps, args, end, null);
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                child.parse(reader, source, childArgs);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
            } catch (CommandSyntaxException e) {
                if (best.steps() == steps && best.error() == null) best = new Parse<>(steps, args, end, e);
                continue;
            }
            List<Step<S>> childSteps = new ArrayList<>(steps);
            int childEnd = reader.getCursor();
            childSteps.add(new Step<>(child, start, childEnd));
            Parse<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parse(child, reader, source, childSteps, childArgs, childEnd);
            } else {
                result = new Parse<>(childSteps, childArgs, childEnd, null);
            }
            // The first parse that consumes the whole input wins at once, whereas Brigadier
            // gathers all candidate parses and ranks them, preferring full and error-free ones.
            if (result.end() == reader.getTotalLength()) return result;
            if (result.end() > best.end()) best = result;
        }
        return best;
    }

    /** Runs the command the input ends on; errors are "Unknown command", "Incorrect argument for command"
     *  (or the argument type's own error), and "Unknown or incomplete command". */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        if (parse.steps().isEmpty()) throw new CommandSyntaxException("Unknown command", input, 0);
        if (parse.end() < input.length()) {
            // Whatever error was recorded is rethrown here; Brigadier rethrows a child's error
            // only when exactly one was collected.
            if (parse.error() != null) throw parse.error();
            throw new CommandSyntaxException("Incorrect argument for command", input, Math.min(parse.end() + 1, input.length()));
        }
        Command<S> command = parse.steps().get(parse.steps().size() - 1).node().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, parse.end());
        return command.run(new CommandContext<>(source, input, parse.args(), command));
    }

    /** Completions for the word the input ends in (or for the next word after a trailing space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes parse results with a cursor here; this stub parses the string itself and
        // completes at its end.
        int cursor = input.length();
        Parse<S> parse = parse(input, source);
        CommandNode<S> parent = root;
        int start = parse.steps().isEmpty() ? 0 : parse.end() + 1;
        for (Step<S> step : parse.steps()) {
            if (step.start() <= cursor && cursor <= step.end()) {
                start = step.start();
                break;
            }
            parent = step.node();
        }
        CommandContext<S> context = new CommandContext<>(source, input, parse.args(), null);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here offers nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done ->
                Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
