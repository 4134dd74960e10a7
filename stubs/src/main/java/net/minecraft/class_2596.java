// Stand-in for the game's packet (class_2596, Packet): a marker for the packets handlers send and receive.
package net.minecraft;

public interface class_2596<T> {
}
