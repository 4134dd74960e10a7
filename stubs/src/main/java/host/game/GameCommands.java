// Stand-in for the game's own commands that the jobs need (/gamemode, /tp, /setblock, /fill, /kick), as plain Brigadier commands on the stand-in's command manager.
package host.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * {@code /gamemode <survival|creative|adventure|spectator>} and {@code /tp <x> <y> <z> [<yaw> <pitch>]} for the
 * player running them, {@code /setblock <x> <y> <z> <block>} and {@code /fill <x1> <y1> <z1> <x2> <y2> <z2> <block>}
 * (block ids as registered, e.g. {@code ice}, {@code bodkin_boats:launch_pad}), all needing permission level 2
 * as the game's do; {@code /kick <player> [<reason>]} (level 3).
 */
final class GameCommands {
    private GameCommands() {
    }

    static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> gamemode = class_2170.method_9247("gamemode").requires(source -> source.method_9259(2));
        for (class_1934 mode : class_1934.values()) {
            gamemode.then(class_2170.method_9247(mode.getId()).executes(context -> setGameMode(context, mode)));
        }
        dispatcher.register(gamemode);

        dispatcher.register(class_2170.method_9247("tp").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("x", FloatArgumentType.floatArg())
                        .then(class_2170.method_9244("y", FloatArgumentType.floatArg())
                                .then(class_2170.method_9244("z", FloatArgumentType.floatArg())
                                        .executes(context -> teleport(context, false))
                                        .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg())
                                                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg())
                                                        .executes(context -> teleport(context, true))))))));

        dispatcher.register(class_2170.method_9247("setblock").requires(source -> source.method_9259(2))
                .then(position("", class_2170.method_9244("block", StringArgumentType.greedyString())
                        .executes(context -> fill(context, "", "")))));
        dispatcher.register(class_2170.method_9247("fill").requires(source -> source.method_9259(2))
                .then(position("1", position("2", class_2170.method_9244("block", StringArgumentType.greedyString())
                        .executes(context -> fill(context, "1", "2"))))));

        dispatcher.register(class_2170.method_9247("kick").requires(source -> source.method_9259(3))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(context -> kick(context, "Kicked by an operator"))
                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                .executes(context -> kick(context, StringArgumentType.getString(context, "reason"))))));
    }

    private static ArgumentBuilder<class_2168, ?> position(String suffix, ArgumentBuilder<class_2168, ?> then) {
        return class_2170.method_9244("x" + suffix, IntegerArgumentType.integer())
                .then(class_2170.method_9244("y" + suffix, IntegerArgumentType.integer())
                        .then(class_2170.method_9244("z" + suffix, IntegerArgumentType.integer()).then(then)));
    }

    private static class_2338 position(CommandContext<class_2168> context, String suffix) {
        return new class_2338(IntegerArgumentType.getInteger(context, "x" + suffix), IntegerArgumentType.getInteger(context, "y" + suffix),
                IntegerArgumentType.getInteger(context, "z" + suffix));
    }

    /** /setblock (from and to the same position) and /fill: sets every block of the box; counts the ones changed. */
    private static int fill(CommandContext<class_2168> context, String from, String to) {
        String id = StringArgumentType.getString(context, "block").strip();
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(id));
        if (block == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown block type '" + id + "'"));
            return 0;
        }
        class_2338 a = position(context, from);
        class_2338 b = to.isEmpty() ? a : position(context, to);
        class_3218 world = context.getSource().method_9225();
        int changed = 0;
        for (int x = Math.min(a.method_10263(), b.method_10263()); x <= Math.max(a.method_10263(), b.method_10263()); x++) {
            for (int y = Math.min(a.method_10264(), b.method_10264()); y <= Math.max(a.method_10264(), b.method_10264()); y++) {
                for (int z = Math.min(a.method_10260(), b.method_10260()); z <= Math.max(a.method_10260(), b.method_10260()); z++) {
                    changed += world.method_8501(new class_2338(x, y, z), block.method_9564()) ? 1 : 0;
                }
            }
        }
        if (changed == 0) {
            context.getSource().method_9213(class_2561.method_43470(to.isEmpty() ? "Could not set the block" : "No blocks were filled"));
            return 0;
        }
        String done = to.isEmpty() ? "Changed the block at " + a.method_10263() + ", " + a.method_10264() + ", " + a.method_10260()
                : "Successfully filled " + changed + " block(s)";
        context.getSource().method_9226(() -> class_2561.method_43470(done), true);
        return changed;
    }

    private static int setGameMode(CommandContext<class_2168> context, class_1934 mode) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("A player is required to run this command here"));
            return 0;
        }
        player.method_7336(mode);
        String name = Character.toUpperCase(mode.getId().charAt(0)) + mode.getId().substring(1);
        context.getSource().method_9226(() -> class_2561.method_43470("Set own game mode to " + name + " Mode"), true);
        return 1;
    }

    private static int teleport(CommandContext<class_2168> context, boolean rotated) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("A player is required to run this command here"));
            return 0;
        }
        double x = FloatArgumentType.getFloat(context, "x");
        double y = FloatArgumentType.getFloat(context, "y");
        double z = FloatArgumentType.getFloat(context, "z");
        player.method_29239();
        player.method_5814(x, y, z);
        if (rotated) {
            player.method_36456(FloatArgumentType.getFloat(context, "yaw"));
            player.method_36457(FloatArgumentType.getFloat(context, "pitch"));
        }
        context.getSource().method_9226(() -> class_2561.method_43470(
                "Teleported " + player.method_7334().getName() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }

    /** /kick <player> [<reason>]: closes the player's connection with the reason; refused on a server nobody joins from elsewhere. */
    private static int kick(CommandContext<class_2168> context, String reason) {
        if (!context.getSource().method_9211().method_3860()) {
            context.getSource().method_9213(class_2561.method_43470("Cannot kick in an offline singleplayer game"));
            return 0;
        }
        String name = StringArgumentType.getString(context, "player");
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            if (player.method_7334().getName().equals(name)) {
                player.field_13987.method_52396(class_2561.method_43470(reason));
                context.getSource().method_9226(() -> class_2561.method_43470("Kicked " + name + ": " + reason), true);
                return 1;
            }
        }
        context.getSource().method_9213(class_2561.method_43470("No player was found"));
        return 0;
    }
}
