// Stand-in for the game's network thread utils (class_2600): the main-thread check for handling a packet.
package net.minecraft;

public final class class_2600 {
    private class_2600() {
    }

    /**
     * The game re-queues a packet handled off the server thread. The stand-in's host handles
     * packets on the server thread, so there is nothing to re-queue.
     */
    public static <T> void method_11073(class_2596<T> packet, T listener, class_3218 world) {
    }
}
