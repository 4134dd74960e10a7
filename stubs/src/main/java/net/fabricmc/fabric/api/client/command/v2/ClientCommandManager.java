// Stand-in for Fabric API's client command manager: literal builders, and the client dispatcher the host builds on join and runs typed commands through.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher = null;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /**
     * The dispatcher of the current connection, or null when not in a world.
     */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    // ---- host side ----

    /**
     * Called by the host on join: a fresh dispatcher filled by ClientCommandRegistrationCallback.EVENT.
     */
    public static CommandDispatcher<FabricClientCommandSource> createActiveDispatcher(Object registryAccess) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess);
        activeDispatcher = dispatcher;
        return dispatcher;
    }

    /**
     * Called by the host on leaving.
     */
    public static void clearActiveDispatcher() {
        activeDispatcher = null;
    }

    /**
     * True when the first word of a typed command (without its '/') names a client command.
     */
    public static boolean isClientCommand(String command) {
        if (activeDispatcher == null) {
            return false;
        }
        String trimmed = command.strip();
        int space = trimmed.indexOf(' ');
        String name = space < 0 ? trimmed : trimmed.substring(0, space);
        return activeDispatcher.getRoot().getChild(name) != null;
    }

    /**
     * Runs a typed command (without its '/') on the client dispatcher; syntax errors are thrown to the host.
     */
    public static int execute(String command, FabricClientCommandSource source) throws CommandSyntaxException {
        if (activeDispatcher == null) {
            throw new IllegalStateException("No client command dispatcher: not in a world");
        }
        return activeDispatcher.execute(command.strip(), source);
    }
}
