// Stand-in for the game's player list entry (class_640): one player the client knows to be online.
package net.minecraft;

import java.util.UUID;

public class class_640 {
    private final UUID uuid;
    private final String name;

    public class_640(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
