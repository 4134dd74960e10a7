// Stand-in for the game's vec3 argument (class_2277, Vec3ArgumentType): three coordinates, absolute or relative (~) to the source.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.LiteralMessage;
import java.util.Collection;
import java.util.List;

public class class_2277 implements ArgumentType<class_2277.Coordinates> {
    static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    private final boolean centerIntegers;

    private class_2277(boolean centerIntegers) {
        this.centerIntegers = centerIntegers;
    }

    public static class_2277 method_9737() { return new class_2277(true); }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            // Only absolute and ~ coordinates are read here, while the game's argument also takes
            // local ^ coordinates.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            } else {
                int start = reader.getCursor();
                v[i] = reader.readDouble();
                String read = reader.getString().substring(start, reader.getCursor());
                if (centerIntegers && i != 1 && !read.contains(".")) {
                    v[i] += 0.5;
                }
            }
        }
        return new Coordinates(v, relative);
    }

    @Override
    public Collection<String> getExamples() { return List.of("0 0 0", "~ ~ ~", "0.1 -0.5 .9"); }

    /** Parsed coordinates; relative ones are added to the source's position. */
    public record Coordinates(double[] values, boolean[] relative) {
        public class_243 resolve(class_2168 source) {
            // Relative values here are added to the player's position, or to the origin when the
            // source has no player, while the game adds them to the command source's own position,
            // which non-player sources also have.
            class_3222 player = source.method_44023();
            class_243 origin = player == null ? class_243.field_1353 : player.method_19538();
            return new class_243(
                    relative[0] ? origin.field_1352 + values[0] : values[0],
                    relative[1] ? origin.field_1351 + values[1] : values[1],
                    relative[2] ? origin.field_1350 + values[2] : values[2]);
        }
    }
}
