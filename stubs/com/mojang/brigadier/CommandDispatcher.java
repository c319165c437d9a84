// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: walks the registered tree word
// by word and runs the command of the node the input ends on.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> choices = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split("\\s+")) {
            node = null;
            // This takes the first child that accepts the word, in registration order; Brigadier
            // tries every matching child and keeps the best parse.
            for (ArgumentBuilder<S, ?> choice : choices) {
                if (choice.parse(word, arguments)) {
                    node = choice;
                    break;
                }
            }
            if (node == null) throw new CommandSyntaxException("Unknown command: " + input);
            choices = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
