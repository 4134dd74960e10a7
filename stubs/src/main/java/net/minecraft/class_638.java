// Stand-in for the game's client world (class_638): the world as the client sees it (block map and entity list of the common world); its sounds go to the client's sound manager.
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

    /** playSound: played here when the client's own player makes it (others' come from the server). */
    @Override
    public void method_47967(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch, long seed) {
        super.method_47967(except, x, y, z, sound, category, volume, pitch, seed);
        if (except != null && except == class_310.method_1551().field_1724) {
            play(x, y, z, sound, category, volume, pitch);
        }
    }

    /** playSound at a position: played here. */
    @Override
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
        super.method_47967(null, x, y, z, sound, category, volume, pitch, 0L);
        play(x, y, z, sound, category, volume, pitch);
    }

    private void play(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch, class_5819.method_43047(),
                new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))));
    }
}
