// Stand-in for the game's chat command packet (class_7472): a command (without its slash) the client sends to the server.
package net.minecraft;

public record class_7472(String command) implements class_2596<Object> {
}
