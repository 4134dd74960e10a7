// Stand-in for Brigadier's ParsedArgument: an argument's parsed value and where it stood in the line.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(final int start, final int end, final T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
