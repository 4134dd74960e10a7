// Stand-in for the game's click event (class_2558, ClickEvent): an action and its value, held in a text style.
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    public enum class_2559 {
        field_11749,
        field_11746,
        field_11750,
        field_11745
    }
}
