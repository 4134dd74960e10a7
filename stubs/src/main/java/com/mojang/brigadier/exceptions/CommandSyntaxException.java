// Stand-in for Brigadier's CommandSyntaxException: a command error with its message and, if known, where in the line it is.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int CONTEXT_AMOUNT = 10;
    public static BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(final CommandExceptionType type, final Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(final CommandExceptionType type, final Message message, final String input, final int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then " at position N: ...text<--[HERE]" when the place in the line is known. */
    @Override
    public String getMessage() {
        String result = message.getString();
        final String context = getContext();
        if (context != null) {
            result += " at position " + cursor + ": " + context;
        }
        return result;
    }

    public Message getRawMessage() {
        return message;
    }

    /** The up to ten characters read before the error, followed by "<--[HERE]"; null if the place is unknown. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        final int shown = Math.min(input.length(), cursor);
        if (shown > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, shown - CONTEXT_AMOUNT), shown);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
