// Stand-in for the game's server player interaction manager (class_3225, a server player's field_13974): holds the game mode.
package net.minecraft;

public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    /** getGameMode */
    public class_1934 method_14257() {
        return gameMode;
    }

    public void setGameMode(class_1934 gameMode) {
        this.gameMode = gameMode;
        gameMode.setAbilities(player.method_31549());
    }
}
