// Stand-in for the game's scoreboard entry (class_9011): one holder's score in one objective.
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128) {
}
