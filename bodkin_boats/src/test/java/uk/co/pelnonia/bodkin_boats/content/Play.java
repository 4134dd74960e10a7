package uk.co.pelnonia.bodkin_boats.content;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.game.Game;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import uk.co.pelnonia.bodkin_boats.Wire;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;

/** Test helpers: sounds the client asks for, payloads sent, a render, the clock. */
final class Play {
    static final List<class_1113> SOUNDS = new CopyOnWriteArrayList<>();

    private Play() {
    }

    /** Records what the client's sound manager is asked to play and what the server sends. */
    static void listen(Game game) throws Exception {
        game.client().method_1483().playListener = SOUNDS::add;
        Wire.tap();
    }

    static List<String> soundIds() {
        return SOUNDS.stream().map(s -> s.method_4775().toString()).toList();
    }

    static class_1690 clientBoat(Game game) {
        return (class_1690) game.client().field_1724.method_5854();
    }

    static class_1297 clientCopy(Game game, class_1297 serverEntity) {
        return game.client().field_1687.method_8469(serverEntity.method_5628());
    }

    /** Renders one entity through the client's render dispatcher, as a frame does; returns the layers it drew into. */
    static List<class_1921> render(Game game, class_1297 entity) {
        List<class_1921> layers = new ArrayList<>();
        game.client().method_1561().method_3954(entity, 0, 0, 0, entity.method_36454(), 1f, new class_4587(), layer -> {
            layers.add(layer);
            return class_4588.DISCARD;
        }, 0xF000F0);
        return layers;
    }

    /** Moves the race clock (NTP-corrected time) on, as if that many milliseconds had passed. */
    static void advanceClock(long millis) throws Exception {
        Field offset = NtpTimeSync.class.getDeclaredField("offset");
        offset.setAccessible(true);
        offset.setLong(null, offset.getLong(null) + millis);
    }
}
