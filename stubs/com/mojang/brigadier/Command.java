// Stand-in for Brigadier's Command: the action run when a command line ends on a node.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /** Runs the command with its parsed arguments; the result is handed back by execute. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
