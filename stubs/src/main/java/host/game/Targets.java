// Stand-in for the game's entity selector and identifier arguments: a player's name, @s, @p, @a, @e/@n[type=<id>], and ids such as bodkin_boats:wall_entity.
package host.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Who a command is for: {@code Name}, {@code @s} (the runner), {@code @p} (nearest player), {@code @a}, {@code @e[type=..]}, {@code @n[type=..]} (nearest). */
record Targets(String text, char kind, class_1299<?> type) {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType BAD = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final SimpleCommandExceptionType UNKNOWN_TYPE = new SimpleCommandExceptionType(new LiteralMessage("Unknown entity type"));

    /** The selector argument; a bare number is not a name (so "/tp 1 2 3" stays a position). */
    static final ArgumentType<Targets> ARGUMENT = reader -> {
        int start = reader.getCursor();
        String text = readWord(reader);
        // Only a type filter is read here. Vanilla selectors also take arguments such as distance,
        // limit, sort, name and tag, and this stub rejects those as an invalid name. A bracketed
        // filter containing a space is cut at the space, because readWord stops there.
        if (text.startsWith("@") && text.length() >= 2 && "spaen".indexOf(text.charAt(1)) >= 0) {
            class_1299<?> type = null;
            String filter = text.substring(2);
            if (filter.startsWith("[type=") && filter.endsWith("]")) {
                type = class_7923.field_41177.method_10223(class_2960.method_60654(filter.substring(6, filter.length() - 1)));
                if (type == null) {
                    reader.setCursor(start);
                    throw UNKNOWN_TYPE.createWithContext(reader);
                }
            } else if (!filter.isEmpty()) {
                reader.setCursor(start);
                throw BAD.createWithContext(reader);
            }
            return new Targets(text, text.charAt(1), type);
        }
        // Vanilla also accepts an entity UUID in this position. This stub accepts only a player
        // name of 1 to 16 letters, digits or underscores that is not all digits, so any UUID fails
        // with BAD.
        if (text.isEmpty() || !text.matches("[A-Za-z0-9_]{1,16}") || text.matches("[0-9]+")) {
            reader.setCursor(start);
            throw BAD.createWithContext(reader);
        }
        return new Targets(text, '-', null);
    };

    /** An identifier ("minecraft:" when no namespace is given). */
    static final ArgumentType<class_2960> ID = reader -> class_2960.method_60654(readWord(reader));

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    static List<class_1297> get(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Targets.class).resolve(context.getSource());
    }

    /** The entities selected, as the command's source sees the world (never empty). */
    List<class_1297> resolve(class_2168 source) throws CommandSyntaxException {
        List<class_1297> found = new ArrayList<>();
        class_243 from = source.method_44023() != null ? source.method_44023().method_19538() : class_243.field_1353;
        Comparator<class_1297> nearest = Comparator.comparingDouble(e -> e.method_19538().method_1025(from));
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        switch (kind) {
            case 's' -> {
                if (source.method_44023() != null) {
                    found.add(source.method_44023());
                }
            }
            case 'p' -> players.stream().min(nearest).ifPresent(found::add);
            case 'a' -> found.addAll(players);
            case 'e', 'n' -> {
                for (class_1297 e : source.method_9225().entityList()) {
                    if (!e.method_31481() && (type == null || e.getType() == type)) {
                        found.add(e);
                    }
                }
                if (kind == 'n') {
                    found = found.stream().min(nearest).map(e -> new ArrayList<>(List.of(e))).orElseGet(ArrayList::new);
                }
            }
            default -> players.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(text)).findFirst().ifPresent(found::add);
        }
        if (found.isEmpty()) {
            throw (kind == 'e' || kind == 'n' ? NO_ENTITY : NO_PLAYER).create();
        }
        return found;
    }
}
