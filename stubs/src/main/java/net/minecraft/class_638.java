// Stand-in for the game's client world (class_638): the world as the client sees it (block map and entity list of the common world).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_269 scoreboard) {
        super(true);
        setScoreboard(scoreboard);
    }

    /** getPlayers: the client-side players in this world */
    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entityList()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entityList();
    }
}
