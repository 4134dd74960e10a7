// Stand-in for the game's start: placeholder host.Main calls through the transforming loader (the integrated server, client and console go here).
package host.game;

import host.Host;

/**
 * Loaded through the transforming loader (host.game.* is not parent-first), so it may use the game
 * stand-ins directly. For now it only runs the mods' entrypoints as the game does.
 */
public final class Game {
    private Game() {
    }

    public static void start(String[] args) {
        Host host = Host.get();
        host.runMainEntrypoints();
        host.runClientEntrypoints();
        System.out.println("Mods initialised: " + host.mods().size()
                + " (the integrated server, client and console are not there yet)");
    }
}
