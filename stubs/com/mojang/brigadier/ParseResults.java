// Stand-in for Brigadier's ParseResults: how far a command line got through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;
    final Map<String, Object> arguments;
    final int cursor;
    final CommandSyntaxException error;

    /** The line, the deepest node reached, the arguments read, where reading stopped and why (null: all read). */
    ParseResults(String input, S source, CommandNode<S> node, Map<String, Object> arguments, int cursor,
            CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.arguments = arguments;
        this.cursor = cursor;
        this.error = error;
    }
}
