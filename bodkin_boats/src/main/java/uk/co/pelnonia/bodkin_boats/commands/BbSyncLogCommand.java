/*
 * Registers a client-side chat command, bb_sync_log, that inverts the shared static
 * BodkinBoatsClient.SYNC_LOGGING flag on each run and tells the player the new state.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

/**
 * Client helper for the boat-sync measurement logs (see BodkinBoatsClient#SYNC_LOGGING).
 */
public class BbSyncLogCommand {

    public static void initClient() {
        // The literal takes no arguments, so typing the bare name is the whole command.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("bb_sync_log")
                .executes(context -> {
                    // Each run flips the flag, so two runs restore the original setting.
                    BodkinBoatsClient.SYNC_LOGGING = !BodkinBoatsClient.SYNC_LOGGING;
                    // The flag is read after the flip, so the message reports the new state.
                    context.getSource().sendFeedback(class_2561.method_43470(
                            BodkinBoatsClient.SYNC_LOGGING
                                    ? "Boat sync logging ON - writing BB_SYNC lines to this client's log"
                                    : "Boat sync logging OFF"));
                    // The flag change above happens whatever value is returned here.
                    return 0;
                })));
    }
}
