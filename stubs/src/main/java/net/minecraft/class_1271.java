// Stand-in for the game's typed action result (class_1271): an action result carrying a value.
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    public class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    /** success */
    public static <T> class_1271<T> method_29237(T data, boolean swingHand) {
        return new class_1271<>(class_1269.field_5812, data);
    }

    public static <T> class_1271<T> pass(T data) {
        return new class_1271<>(class_1269.field_5811, data);
    }

    public class_1269 getResult() {
        return result;
    }

    public T getValue() {
        return value;
    }
}
