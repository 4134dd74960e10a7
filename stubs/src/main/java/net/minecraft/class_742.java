// Stand-in for the game's client-side player (class_742): a player living in a client world, with the game mode the server told the client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    /** clientWorld */
    public final class_638 field_17892;
    private class_1934 gameMode = class_1934.field_9215;

    protected class_742(class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_17892 = world;
    }

    /** The game mode from the server (the host sets it as the game's player-list and game-state packets do), with its abilities. */
    public void setGameMode(class_1934 gameMode) {
        this.gameMode = gameMode;
        gameMode.setAbilities(this.method_31549());
    }

    public class_1934 getGameMode() {
        return gameMode;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }
}
