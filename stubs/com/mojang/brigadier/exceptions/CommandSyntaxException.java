// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command the
// game refuses, with the message it shows.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
