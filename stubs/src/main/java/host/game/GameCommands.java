// Stand-in for the game's own commands: the ones the jobs need (/gamemode, /tp, /kick), as plain Brigadier commands on the stand-in's command manager.
package host.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /gamemode <survival|creative|adventure|spectator>} and {@code /tp <x> <y> <z>}, both for the
 * player running them, both needing permission level 2 as the game's do; {@code /kick <player> [<reason>]}
 * (level 3).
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
                                        .executes(GameCommands::teleport)))));

        dispatcher.register(class_2170.method_9247("kick").requires(source -> source.method_9259(3))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(context -> kick(context, "Kicked by an operator"))
                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                .executes(context -> kick(context, StringArgumentType.getString(context, "reason"))))));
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

    private static int teleport(CommandContext<class_2168> context) {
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
