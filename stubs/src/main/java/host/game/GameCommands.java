// Stand-in for the game's own commands: the two the jobs need (/gamemode, /tp), as plain Brigadier commands on the stand-in's command manager.
package host.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /gamemode <survival|creative|adventure|spectator>} and {@code /tp <x> <y> <z>}, both for the
 * player running them, both needing permission level 2 as the game's do.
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
}
