// Stand-in for the game's selectable (class_6379): a widget that can be focused.
package net.minecraft;

public interface class_6379 {
}
