// Stand-in for the game's block position argument (class_2262, BlockPosArgumentType): three coordinates, absolute or relative (~), floored to a block.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class class_2262 implements ArgumentType<class_2277.Coordinates> {
    public static class_2262 method_9698() { return new class_2262(); }

    public static class_2338 method_48299(CommandContext<class_2168> context, String name) {
        class_243 pos = context.getArgument(name, class_2277.Coordinates.class).resolve(context.getSource());
        return new class_2338(class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1351), class_3532.method_15357(pos.field_1350));
    }

    /**
     * The game also reads local ^ coordinates and reads an absolute block coordinate only as a
     * whole number; this stub has no ^ form, and it accepts decimals, which are floored when the
     * position is resolved.
     */
    @Override
    public class_2277.Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2277.Coordinates parsed = class_2277.method_9737().parse(reader);
        // Block positions take the typed values without centring: parse again without the +0.5.
        reader.setCursor(start);
        return blockCoordinates(reader, parsed);
    }

    private static class_2277.Coordinates blockCoordinates(StringReader reader, class_2277.Coordinates centred) throws CommandSyntaxException {
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.skip();
            }
            if (reader.peek() == '~') {
                reader.skip();
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            } else {
                v[i] = reader.readDouble();
            }
        }
        return new class_2277.Coordinates(v, centred.relative());
    }

    @Override
    public Collection<String> getExamples() { return List.of("0 0 0", "~ ~ ~", "~0.5 ~1 ~-5"); }
}
