// Stand-in for the game's string NBT reader (class_2522, StringNbtReader): reads SNBT such as {Value:40,Passengers:[{id:"minecraft:zombie"}]}.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2522 {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT"));
    private final StringReader reader;

    public class_2522(StringReader reader) {
        this.reader = reader;
    }

    /** A compound: {key:value,...} */
    public class_2487 readCompound() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        class_2487 compound = new class_2487();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            reader.skipWhitespace();
            reader.expect(':');
            compound.method_10566(key, element());
            if (!next('}')) {
                break;
            }
        }
        reader.expect('}');
        return compound;
    }

    private class_2520 element() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw INVALID.createWithContext(reader);
        }
        if (reader.peek() == '{') {
            return readCompound();
        }
        // Typed arrays such as [I;1,2] fail here, since the ';' after the letter is neither a
        // comma nor the closing bracket; the game's reader turns them into byte, int or long
        // arrays.
        if (reader.peek() == '[') {
            reader.skip();
            class_2520.NbtList list = new class_2520.NbtList();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                list.add(element());
                if (!next(']')) {
                    break;
                }
            }
            reader.expect(']');
            return list;
        }
        if (StringReader.isQuotedStringStart(reader.peek())) {
            return new class_2520.NbtString(reader.readQuotedString());
        }
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':')) {
            reader.skip();
        }
        String word = reader.getString().substring(start, reader.getCursor());
        if (word.isEmpty()) {
            throw INVALID.createWithContext(reader);
        }
        return number(word);
    }

    /** A number with the game's suffixes (b, s, l, f, d; a plain whole number is an int), true/false as bytes, else a string. */
    private static class_2520 number(String word) {
        if (word.equals("true") || word.equals("false")) {
            return new class_2520.NbtNumber(class_2520.BYTE, (byte) (word.equals("true") ? 1 : 0));
        }
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String digits = word.substring(0, word.length() - 1);
            return switch (suffix) {
                case 'b' -> new class_2520.NbtNumber(class_2520.BYTE, Byte.parseByte(digits));
                case 's' -> new class_2520.NbtNumber(class_2520.SHORT, Short.parseShort(digits));
                case 'l' -> new class_2520.NbtNumber(class_2520.LONG, Long.parseLong(digits));
                case 'f' -> new class_2520.NbtNumber(class_2520.FLOAT, Float.parseFloat(digits));
                case 'd' -> new class_2520.NbtNumber(class_2520.DOUBLE, Double.parseDouble(digits));
                default -> word.contains(".") ? new class_2520.NbtNumber(class_2520.DOUBLE, Double.parseDouble(word))
                        : new class_2520.NbtNumber(class_2520.INT, Integer.parseInt(word));
            };
        } catch (NumberFormatException e) {
            return new class_2520.NbtString(word);
        }
    }

    /** After an entry: true when a comma says another follows. */
    private boolean next(char end) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        if (!reader.canRead() || reader.peek() != end) {
            throw INVALID.createWithContext(reader);
        }
        return false;
    }
}
