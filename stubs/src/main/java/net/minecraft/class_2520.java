// Stand-in for the game's NBT element (class_2520): the element kinds the mod's state uses, with binary read/write.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public interface class_2520 {
    byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7, STRING = 8, LIST = 9,
            COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    byte method_10711();

    void write(DataOutput out) throws IOException;

    class_2520 method_10707();

    /** A numeric element (byte, short, int, long, float or double). */
    record NbtNumber(byte method_10711, Number value) implements class_2520 {
        @Override
        public void write(DataOutput out) throws IOException {
            switch (method_10711) {
                case BYTE -> out.writeByte(value.byteValue());
                case SHORT -> out.writeShort(value.shortValue());
                case INT -> out.writeInt(value.intValue());
                case LONG -> out.writeLong(value.longValue());
                case FLOAT -> out.writeFloat(value.floatValue());
                default -> out.writeDouble(value.doubleValue());
            }
        }

        @Override
        public class_2520 method_10707() { return this; }

        @Override
        public String toString() { return value.toString(); }
    }

    record NbtString(String value) implements class_2520 {
        @Override
        public byte method_10711() { return STRING; }
        @Override
        public void write(DataOutput out) throws IOException { out.writeUTF(value); }
        @Override
        public class_2520 method_10707() { return this; }
        @Override
        public String toString() { return '"' + value + '"'; }
    }

    record NbtIntArray(int[] value) implements class_2520 {
        @Override
        public byte method_10711() { return INT_ARRAY; }
        @Override
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (int v : value) {
                out.writeInt(v);
            }
        }
        @Override
        public class_2520 method_10707() { return new NbtIntArray(value.clone()); }
        @Override
        public boolean equals(Object o) { return o instanceof NbtIntArray a && Arrays.equals(a.value, value); }
        @Override
        public int hashCode() { return Arrays.hashCode(value); }
        @Override
        public String toString() { return Arrays.toString(value); }
    }

    record NbtByteArray(byte[] value) implements class_2520 {
        @Override
        public byte method_10711() { return BYTE_ARRAY; }
        @Override
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            out.write(value);
        }
        @Override
        public class_2520 method_10707() { return new NbtByteArray(value.clone()); }
        @Override
        public boolean equals(Object o) { return o instanceof NbtByteArray a && Arrays.equals(a.value, value); }
        @Override
        public int hashCode() { return Arrays.hashCode(value); }
    }

    /** A list of elements of one kind. */
    final class NbtList extends ArrayList<class_2520> implements class_2520 {
        @Override
        public byte method_10711() { return LIST; }

        @Override
        public void write(DataOutput out) throws IOException {
            out.writeByte(isEmpty() ? 0 : get(0).method_10711());
            out.writeInt(size());
            for (class_2520 e : this) {
                e.write(out);
            }
        }

        @Override
        public class_2520 method_10707() {
            NbtList copy = new NbtList();
            for (class_2520 e : this) {
                copy.add(e.method_10707());
            }
            return copy;
        }
    }

    /**
     * Lengths and counts read from the stream are used as given, with no size or depth limit; the
     * game's reader charges a size tracker and rejects data over its limits.
     */
    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case BYTE: return new NbtNumber(BYTE, in.readByte());
            case SHORT: return new NbtNumber(SHORT, in.readShort());
            case INT: return new NbtNumber(INT, in.readInt());
            case LONG: return new NbtNumber(LONG, in.readLong());
            case FLOAT: return new NbtNumber(FLOAT, in.readFloat());
            case DOUBLE: return new NbtNumber(DOUBLE, in.readDouble());
            case BYTE_ARRAY: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new NbtByteArray(b);
            }
            case STRING: return new NbtString(in.readUTF());
            case LIST: {
                byte elementType = in.readByte();
                int n = in.readInt();
                NbtList list = new NbtList();
                for (int i = 0; i < n; i++) {
                    list.add(read(elementType, in));
                }
                return list;
            }
            case COMPOUND: {
                class_2487 c = new class_2487();
                while (true) {
                    byte t = in.readByte();
                    if (t == 0) {
                        return c;
                    }
                    String key = in.readUTF();
                    c.method_10566(key, read(t, in));
                }
            }
            case INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new NbtIntArray(a);
            }
            // Long arrays, though their type number is defined above, end here and fail; the
            // game's reader reads them.
            default: throw new IOException("unknown NBT type " + type);
        }
    }

    /** Writes a root compound (type, empty name, payload), as the game's files hold it. */
    static void writeRoot(class_2487 root, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(COMPOUND);
        data.writeUTF("");
        root.write(data);
        data.flush();
    }

    static class_2487 readRoot(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte type = data.readByte();
        if (type != COMPOUND) {
            throw new IOException("root is not a compound");
        }
        data.readUTF();
        return (class_2487) read(COMPOUND, data);
    }
}
