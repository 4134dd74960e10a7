// Stand-in for the game's command source interface (class_2172, CommandSource): the suggestion helper.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** Suggests each candidate that starts with what has been typed (case-insensitive). */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String c : candidates) {
            if (c.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(c);
            }
        }
        return builder.buildFuture();
    }
}
