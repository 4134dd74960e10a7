// Stand-in for the game's path context (class_9316): only a type here.
package net.minecraft;

public class class_9316 {
}
