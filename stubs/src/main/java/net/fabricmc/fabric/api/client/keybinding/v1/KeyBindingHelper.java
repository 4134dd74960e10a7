// Stand-in for Fabric API's key binding helper: keeps the registered key bindings so the host can find and press them.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEY_BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (KEY_BINDINGS.contains(keyBinding)) {
            throw new IllegalArgumentException("Key binding is already registered");
        }
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    // ---- host side ----

    public static List<class_304> registered() {
        return Collections.unmodifiableList(KEY_BINDINGS);
    }

    /**
     * The registered key binding with this translation key (e.g. "key.bodkin_boats.use_horn"), or null.
     */
    public static class_304 find(String translationKey) {
        for (class_304 keyBinding : KEY_BINDINGS) {
            if (keyBinding.method_1428().equals(translationKey)) {
                return keyBinding;
            }
        }
        return null;
    }
}
