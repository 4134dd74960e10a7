// Stand-in for the game's common server network handler (class_8609): the server, packets sent to the client, disconnecting.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.server.MinecraftServer;

public abstract class class_8609 {
    /** Named as the mod's ServerCommonNetworkHandlerAccess names it. */
    protected final MinecraftServer server;
    /** Packets sent to this client, oldest first; the host drains them. */
    public final Queue<class_2596<?>> outbox = new ConcurrentLinkedQueue<>();
    private class_2561 disconnectReason;

    protected class_8609(MinecraftServer server) {
        this.server = server;
    }

    public void method_14364(class_2596<?> packet) { outbox.add(packet); }

    /** disconnect: closes the connection with a reason (sent to the host's message sink as "disconnect"); the connection is closed at once, as the game does on the server's thread. */
    public void method_52396(class_2561 reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
            server.messageSink.accept("disconnect", reason);
            onDisconnected(reason);
        }
    }

    /** onDisconnected: the connection has closed (the play handler takes its player off the server). */
    protected void onDisconnected(class_2561 reason) {
    }

    public boolean isDisconnected() { return disconnectReason != null; }

    public class_2561 disconnectReason() { return disconnectReason; }
}
