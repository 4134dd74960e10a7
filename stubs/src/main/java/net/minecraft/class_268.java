// Stand-in for the game's scoreboard team (class_268, Team): a name, a colour and its members.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_268 {
    private final String name;
    private class_124 color;
    private final Set<String> members = ConcurrentHashMap.newKeySet();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() { return name; }

    public void method_1141(class_124 color) { this.color = color; }

    /** The team colour, or null when unset. */
    public class_124 method_1202() { return color; }

    /** Member names (the scoreboard adds and removes them). */
    public Set<String> method_1204() { return members; }

    @Override
    public String toString() { return "Team[" + name + "]"; }
}
