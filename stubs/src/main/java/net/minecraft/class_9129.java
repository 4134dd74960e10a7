// Stand-in for the game's registry byte buffer (class_9129, RegistryByteBuf): wraps a netty ByteBuf with the var-int and string encodings packets use.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;

/**
 * This stub wraps a netty ByteBuf and holds no registry manager, unlike the game's
 * RegistryByteBuf, which is itself a ByteBuf and carries one.
 */
public class class_9129 {
    private final ByteBuf buf;

    public class_9129(ByteBuf buf) {
        this.buf = buf;
    }

    /** An empty, growable buffer. */
    public class_9129() {
        this(Unpooled.buffer());
    }

    /** A buffer reading the given bytes. */
    public static class_9129 of(byte[] bytes) {
        return new class_9129(Unpooled.wrappedBuffer(bytes));
    }

    public ByteBuf buffer() { return buf; }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }

    public int readableBytes() { return buf.readableBytes(); }

    public class_9129 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                // Bad input throws IllegalStateException here, where the game's byte buffer throws
                // netty's DecoderException.
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
    }

    public class_9129 writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
    }

    public class_9129 writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        int length = readVarInt();
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalStateException("Byte array length " + length + " exceeds the " + buf.readableBytes() + " bytes left");
        }
        byte[] out = new byte[length];
        buf.readBytes(out);
        return out;
    }

    /** UTF-8 with a var-int byte length, at most maxLength characters. */
    public class_9129 writeString(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }

    public String readString(int maxLength) {
        // This stub decodes the whole array before checking the character count; the game first
        // rejects a byte length over three times maxLength.
        String s = new String(readByteArray(), StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return s;
    }

    public class_9129 writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public class_9129 writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public class_9129 writeLong(long v) { buf.writeLong(v); return this; }
    public long readLong() { return buf.readLong(); }
    public class_9129 writeFloat(float v) { buf.writeFloat(v); return this; }
    public float readFloat() { return buf.readFloat(); }
}
