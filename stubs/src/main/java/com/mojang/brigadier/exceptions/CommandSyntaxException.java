// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Brigadier): plain, written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** Stand-in: a parse error with its message, the input and the cursor where it happened. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override public String getMessage() { return super.getMessage() + (input == null ? "" : " at position " + cursor + ": " + input); }
}
