// Stand-in for the game's land path node maker (class_14): only a type here.
package net.minecraft;

public class class_14 {
}
