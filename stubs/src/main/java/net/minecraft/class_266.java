// Stand-in for the game's scoreboard objective (class_266): a name, criterion, display name and render type.
package net.minecraft;

/**
 * Unlike the game's objective, it holds no scoreboard and has no setters.
 */
public class class_266 {
    private final String name;
    private final class_274 criterion;
    private class_2561 displayName;
    private final class_274.class_275 renderType;

    public class_266(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType) {
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
        this.renderType = renderType;
    }

    public String method_1113() { return name; }
    public class_274 method_1116() { return criterion; }
    public class_2561 method_1114() { return displayName; }
    public class_274.class_275 method_1118() { return renderType; }

    @Override
    public String toString() { return "Objective[" + name + "]"; }
}
