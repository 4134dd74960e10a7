// Stand-in for the game's AI goal (class_1352, base of class_1379): goals are stored, never run.
package net.minecraft;

public abstract class class_1352 {
}
