// Stand-in for the game's game mode enum (class_1934): the modes and the player abilities each one grants.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The mode with this id ("survival", "creative", "adventure", "spectator"), or null. */
    @Nullable
    public static class_1934 byId(String id) {
        for (class_1934 mode : values()) {
            if (mode.id.equals(id)) {
                return mode;
            }
        }
        return null;
    }

    /** Sets the abilities this mode grants: flying for creative and spectator, the creative flag, world editing outside adventure and spectator. */
    public void setAbilities(class_1656 abilities) {
        abilities.field_7478 = this == field_9220 || this == field_9219;
        abilities.field_7477 = this == field_9220;
        abilities.field_7476 = this == field_9215 || this == field_9220;
    }
}
