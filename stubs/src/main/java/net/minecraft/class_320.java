// Stand-in for the game's session (class_320): the signed-in player's name and id.
package net.minecraft;

import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    /** getUsername */
    public String method_1676() {
        return username;
    }

    /** getUuidOrNull */
    public UUID method_44717() {
        return uuid;
    }
}
