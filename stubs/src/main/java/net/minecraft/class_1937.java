// Stand-in for the game's world (class_1937, World): a map of block states, an entity list, a random, and the queries the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
    /** The overworld's key (the stand-in has one dimension). */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2960.method_60654("dimension"), class_2960.method_60654("overworld"));

    public class_5819 field_9229 = new class_5819();
    public boolean field_9236;

    /** The blocks placed, by position (as asLong); shared with a client world that shows them. */
    protected Map<Long, class_2680> blocks = new ConcurrentHashMap<>();
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private class_2338 spawnPos = new class_2338(0, 64, 0);
    /** Sounds and particles played, newest last (at most 200 each), for the host and tests. */
    public final List<String> soundLog = new CopyOnWriteArrayList<>();
    public final List<String> particleLog = new CopyOnWriteArrayList<>();

    protected class_1937() {
        this(false);
    }

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public boolean method_8608() { return field_9236; }

    public class_2874 method_8597() { return class_2874.OVERWORLD; }

    // ---- blocks ----

    /** Where nothing was placed the world is the game's flat world: bedrock at y 60, dirt at 61 and 62, grass at 63 (its top is y 64), air elsewhere. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.asLong());
        return state != null ? state : floorAt(pos.method_10264()).method_9564();
    }

    private static class_2248 floorAt(int y) {
        return y == 63 ? class_2246.GRASS_BLOCK : y == 61 || y == 62 ? class_2246.DIRT : y == 60 ? class_2246.BEDROCK : class_2246.field_10124;
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_27852(class_2246.WATER) ? class_3610.WATER : class_3610.EMPTY;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        blocks.put(pos.asLong(), state);
        return !state.equals(old);
    }

    /**
     * The highest top of a solid block under the box's footprint that lies between the box's bottom and
     * lowestY, or NaN when there is none (what a downward move lands on).
     */
    public double landingTop(class_238 box, double lowestY) {
        double best = Double.NaN;
        for (int bx = class_3532.method_15357(box.field_1323); bx <= class_3532.method_15357(box.field_1320 - 1.0E-7); bx++) {
            for (int bz = class_3532.method_15357(box.field_1321); bz <= class_3532.method_15357(box.field_1324 - 1.0E-7); bz++) {
                for (int by = class_3532.method_15357(box.field_1322); by >= class_3532.method_15357(lowestY) - 1; by--) {
                    class_2680 state = method_8320(new class_2338(bx, by, bz));
                    class_238 shape = state.method_26215() ? null : state.method_26204().collisionShape(state).box();
                    double top = shape == null ? Double.NaN : by + shape.field_1325;
                    if (top <= box.field_1322 + 1.0E-7 && top >= lowestY && !(top <= best)) {
                        best = top;
                    }
                }
            }
        }
        return best;
    }

    /**
     * How far the box can move along x (alongX) or z by amount before its side meets the collision box of a solid
     * block (blocks it already overlaps are not in its way): the amount, or less when a block stops it.
     */
    public double sidewaysClip(class_238 box, boolean alongX, double amount) {
        double lo = alongX ? box.field_1323 : box.field_1321;
        double hi = alongX ? box.field_1320 : box.field_1324;
        double acrossLo = alongX ? box.field_1321 : box.field_1323;
        double acrossHi = alongX ? box.field_1324 : box.field_1320;
        int from = class_3532.method_15357(Math.min(lo, lo + amount));
        int to = class_3532.method_15357(Math.max(hi, hi + amount) - 1.0E-7);
        for (int a = from; a <= to && amount != 0; a++) {
            for (int b = class_3532.method_15357(acrossLo); b <= class_3532.method_15357(acrossHi - 1.0E-7); b++) {
                for (int by = class_3532.method_15357(box.field_1322); by <= class_3532.method_15357(box.field_1325 - 1.0E-7); by++) {
                    class_2338 pos = alongX ? new class_2338(a, by, b) : new class_2338(b, by, a);
                    class_2680 state = method_8320(pos);
                    class_238 shape = state.method_26215() ? null : state.method_26204().collisionShape(state).box();
                    if (shape == null) {
                        continue;
                    }
                    double shapeLo = a + (alongX ? shape.field_1323 : shape.field_1321);
                    double shapeHi = a + (alongX ? shape.field_1320 : shape.field_1324);
                    double shapeAcrossLo = b + (alongX ? shape.field_1321 : shape.field_1323);
                    double shapeAcrossHi = b + (alongX ? shape.field_1324 : shape.field_1320);
                    if (by + shape.field_1325 <= box.field_1322 + 1.0E-7 || by + shape.field_1322 >= box.field_1325 - 1.0E-7
                            || shapeAcrossHi <= acrossLo + 1.0E-7 || shapeAcrossLo >= acrossHi - 1.0E-7) {
                        continue;
                    }
                    if (amount > 0 && shapeLo >= hi - 1.0E-7) {
                        amount = Math.max(0.0, Math.min(amount, shapeLo - hi));
                    } else if (amount < 0 && shapeHi <= lo + 1.0E-7) {
                        amount = Math.min(0.0, Math.max(amount, shapeHi - lo));
                    }
                }
            }
        }
        return amount;
    }

    /** The client world shows the server world's blocks (the game syncs them as chunks and block updates). */
    public void showBlocksOf(class_1937 source) { this.blocks = source.blocks; }

    public class_2338 method_43126() { return spawnPos; }

    public void setSpawnPos(class_2338 pos) { this.spawnPos = pos; }

    /** Walks the segment in 1/16-block steps; the first non-air block whose shape holds the point is hit. */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.start;
        class_243 delta = context.end.method_1020(start);
        int steps = Math.max(1, (int) Math.ceil(delta.method_1033() * 16));
        for (int i = 0; i <= steps; i++) {
            class_243 p = start.method_1019(delta.method_1021((double) i / steps));
            class_2338 bp = new class_2338(class_3532.method_15357(p.field_1352), class_3532.method_15357(p.field_1351), class_3532.method_15357(p.field_1350));
            class_2680 state = method_8320(bp);
            if (state.method_26215()) {
                continue;
            }
            class_238 box = state.method_26204().outlineShape(state).box();
            if (box != null && box.method_997(new class_243(bp.method_10263(), bp.method_10264(), bp.method_10260()))
                    .method_994(new class_238(p.field_1352, p.field_1351, p.field_1350, p.field_1352 + 1.0E-7, p.field_1351 + 1.0E-7, p.field_1350 + 1.0E-7))) {
                return new class_3965(p, bp, false);
            }
        }
        return new class_3965(context.end, new class_2338(class_3532.method_15357(context.end.field_1352), class_3532.method_15357(context.end.field_1351), class_3532.method_15357(context.end.field_1350)), true);
    }

    // ---- entities ----

    /** Adds an entity to the world; false if one with the same UUID is already there. */
    public boolean method_8649(class_1297 entity) {
        for (class_1297 e : entities) {
            if (e == entity || e.method_5667().equals(entity.method_5667())) {
                return false;
            }
        }
        entities.add(entity);
        return true;
    }

    /** Removes an entity from the list (the host calls this when a player leaves). */
    public void removeEntity(class_1297 entity) { entities.remove(entity); }

    /** The live entities (removed ones are dropped first). */
    public List<class_1297> entityList() {
        entities.removeIf(class_1297::method_31481);
        return entities;
    }

    /** Ticks every live entity once, vehicles before their riders (and drops removed ones); the host calls this each world tick. */
    public void tickEntities() {
        for (class_1297 e : entityList()) {
            if (!e.method_31481() && e.method_5854() == null) {
                tickWithPassengers(e);
            }
        }
        entities.removeIf(class_1297::method_31481);
    }

    private void tickWithPassengers(class_1297 entity) {
        entity.worldTick();
        for (class_1297 passenger : List.copyOf(entity.method_5685())) {
            if (!passenger.method_31481() && passenger.method_5854() == entity && entities.contains(passenger)) {
                entity.updatePassengerPosition(passenger);
                tickWithPassengers(passenger);
            }
        }
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entityList()) {
            if (e.method_5628() == id) {
                return e;
            }
        }
        return null;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e instanceof class_1657 p) {
                players.add(p);
            }
        }
        return players;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) {
            if (p.method_5667().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** The closest player within maxDistance of the entity (any distance when negative). */
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        return closestPlayer(entity.method_23317(), entity.method_23318(), entity.method_23321(), maxDistance, p -> p != entity);
    }

    public class_1657 method_18461(class_4051 predicate, double x, double y, double z) {
        return closestPlayer(x, y, z, predicate.maxDistance(), p -> predicate.method_18419(null, p));
    }

    private class_1657 closestPlayer(double x, double y, double z, double maxDistance, Predicate<class_1657> test) {
        class_1657 best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1657 p : method_18456()) {
            double d = p.method_19538().method_1028(x, y, z);
            if (test.test(p) && d <= bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e != except && e.method_5829().method_994(box) && predicate.test(e)) {
                found.add(e);
            }
        }
        return found;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, e -> true);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && predicate.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entityList()) {
            T t = filter.method_31796(e);
            if (t != null && e.method_5829().method_994(box) && predicate.test(t)) {
                found.add(t);
            }
        }
        return found;
    }

    /** The entity of the class in the box closest to x, y, z that the predicate accepts from the tester. */
    public <T extends class_1309> T method_21726(Class<? extends T> type, class_4051 predicate, class_1309 tester,
            double x, double y, double z, class_238 box) {
        List<? extends T> candidates = method_8390(type, box, e -> predicate.method_18419(tester, e));
        return candidates.stream()
                .min(Comparator.comparingDouble(e -> e.method_19538().method_1028(x, y, z)))
                .orElse(null);
    }

    // ---- sounds and particles (recorded, not played) ----

    protected void logSound(String what) {
        soundLog.add(what);
        while (soundLog.size() > 200) {
            soundLog.remove(0);
        }
    }

    protected void logParticle(String what) {
        particleLog.add(what);
        while (particleLog.size() > 200) {
            particleLog.remove(0);
        }
    }

    private static String soundName(class_3414 sound) {
        class_2960 id = class_7923.field_41172.method_10221(sound);
        return String.valueOf(id == null ? sound.method_14833() : id);
    }

    /** Told about each sound played in this world (the host hands a server world's sounds to the clients near them, as the game does); may be null. */
    public SoundListener soundListener;

    @FunctionalInterface
    public interface SoundListener {
        void played(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch);
    }

    public void method_47967(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch, long seed) {
        logSound(soundName(sound) + " " + category.method_14840() + " at " + new class_243(x, y, z) + " volume " + volume + " pitch " + pitch);
        if (soundListener != null) {
            soundListener.played(except, x, y, z, sound, category, volume, pitch);
        }
    }

    public void method_8465(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category,
            float volume, float pitch, long seed) {
        method_47967(except, x, y, z, sound.comp_349(), category, volume, pitch, seed);
    }

    /** playSound at a position: played only by a client world (class_638); on a server world it does nothing, as in the game. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
    }

    public void method_43129(class_1657 except, class_1297 source, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_47967(except, source.method_23317(), source.method_23318(), source.method_23321(), sound, category, volume, pitch, 0L);
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        logParticle(particle.id() + " at " + new class_243(x, y, z));
    }

    // ---- scoreboard ----

    private class_269 scoreboard;

    public class_269 method_8428() { return scoreboard; }

    protected void setScoreboard(class_269 scoreboard) { this.scoreboard = scoreboard; }
}
