// Stand-in for the game's player manager (class_3324, PlayerManager): the joined players and broadcasting to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** Adds a joined player (the host calls this, then adds the player to the world). */
    public void addPlayer(class_3222 player) { players.add(player); }

    public void removePlayer(class_3222 player) { players.remove(player); }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** broadcast: the server's log (the host's message sink) and every joined player are sent the message, as chat or action bar text. */
    public void method_43514(class_2561 message, boolean overlay) {
        server.messageSink.accept(overlay ? "actionbar" : "chat", message);
        for (class_3222 player : players) {
            player.sendMessage(message, overlay);
        }
    }
}
