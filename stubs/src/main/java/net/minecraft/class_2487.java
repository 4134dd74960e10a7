// Stand-in for the game's NBT compound (class_2487): a keyed map of NBT elements with the typed getters/setters the mod calls.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte method_10711() { return COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    /** The entries in insertion order (used by the NBT ops). */
    public Map<String, class_2520> entries() { return entries; }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public class_2520 method_10580(String key) { return entries.get(key); }
    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public void method_10551(String key) { entries.remove(key); }

    public void method_10567(String key, byte v) { entries.put(key, new NbtNumber(BYTE, v)); }
    public void method_10569(String key, int v) { entries.put(key, new NbtNumber(INT, v)); }
    public void method_10548(String key, float v) { entries.put(key, new NbtNumber(FLOAT, v)); }
    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }
    public void method_10582(String key, String v) { entries.put(key, new NbtString(v)); }

    /** A UUID is stored as four ints. */
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        entries.put(key, new NbtIntArray(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public UUID method_25926(String key) {
        if (!(entries.get(key) instanceof NbtIntArray(int[] a)) || a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 at " + key);
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }


    private Number number(String key) {
        return entries.get(key) instanceof NbtNumber n ? n.value() : 0;
    }

    public byte method_10571(String key) { return number(key).byteValue(); }
    public int method_10550(String key) { return number(key).intValue(); }
    public float method_10583(String key) { return number(key).floatValue(); }
    public boolean method_10577(String key) { return method_10571(key) != 0; }
    public String method_10558(String key) { return entries.get(key) instanceof NbtString s ? s.value() : ""; }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override
    public int hashCode() { return entries.hashCode(); }
    /**
     * This prints the Java map's own text, not the SNBT text, such as {a:1b}, that the game's
     * compound prints.
     */
    @Override
    public String toString() { return entries.toString(); }
}
