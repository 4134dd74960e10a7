// Stand-in for the game's client play network handler (class_634): sends packets through the host and knows which players are online.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    private final Consumer<class_2596<?>> packetSink;
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    /** packetSink: where sent packets go (the host routes them to the server, e.g. a command packet runs the command). */
    public class_634(Consumer<class_2596<?>> packetSink) {
        this.packetSink = packetSink;
    }

    /** sendPacket */
    public void method_52787(class_2596<?> packet) {
        packetSink.accept(packet);
    }

    /** sendChatCommand: sends a command packet */
    public void method_45730(String command) {
        method_52787(new class_7472(command));
    }

    /** The host adds each player that is online. */
    public synchronized void addPlayerListEntry(UUID uuid, String name) {
        playerList.put(uuid, new class_640(uuid, name));
    }

    public synchronized void removePlayerListEntry(UUID uuid) {
        playerList.remove(uuid);
    }

    /** getPlayerListEntry: null when the player is not online */
    public synchronized class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** getPlayerList */
    public synchronized Collection<class_640> method_2880() {
        return List.copyOf(playerList.values());
    }
}
