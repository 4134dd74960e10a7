// Stand-in for the game's cookie storage (class_9112) handed to a connection: plain cookies by name.
package net.minecraft;

import java.util.Map;

public record class_9112(Map<String, byte[]> cookies) {
}
