// Stand-in for the game's key binding (class_304): a named key with pressed state and a count of presses not yet handled.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        synchronized (KEYS_BY_ID) {
            KEYS_BY_ID.put(translationKey, this);
        }
    }

    /** The key binding made with this translation key, or null (for the host's console). */
    public static class_304 byId(String translationKey) {
        synchronized (KEYS_BY_ID) {
            return KEYS_BY_ID.get(translationKey);
        }
    }

    /** Every key binding made so far. */
    public static List<class_304> all() {
        synchronized (KEYS_BY_ID) {
            return Collections.unmodifiableList(new ArrayList<>(KEYS_BY_ID.values()));
        }
    }

    /** getTranslationKey */
    public String method_1428() {
        return translationKey;
    }

    /** getCategory */
    public String method_1423() {
        return category;
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** wasPressed: takes one press not yet handled */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** What a person's hand does: the key goes down (counted as one press). */
    public void press() {
        this.pressed = true;
        this.timesPressed++;
    }

    /** The key comes up. */
    public void release() {
        this.pressed = false;
    }

    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() {
        return class_2561.method_30163(class_3675.keyName(type, code));
    }

    @Override
    public String toString() {
        return translationKey + "=" + class_3675.keyName(type, code);
    }
}
