// Stand-in for the game's input utilities (class_3675) with the input type (class_307): the names of keys.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    public enum class_307 {
        /** KEYSYM */
        field_1668,
        /** SCANCODE */
        field_1671,
        /** MOUSE */
        field_1672
    }

    /** A readable name for a key code (letters and digits as themselves, a few named keys). */
    public static String keyName(class_307 type, int code) {
        if (type == class_307.field_1672) {
            return "Button " + (code + 1);
        }
        if ((code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) || (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9)) {
            return String.valueOf((char) code);
        }
        return switch (code) {
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
            case GLFW.GLFW_KEY_UNKNOWN -> "";
            default -> "Key " + code;
        };
    }
}
