// Stand-in for Fabric API's command registration callback: EVENT, fired by the host with the server's command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;

/**
 * Host side: once the server's command manager exists, call
 * {@code CommandRegistrationCallback.EVENT.invoker().register(manager.method_9235(), registryAccess, environment)};
 * every listener then adds its commands to that dispatcher. The mod never reads the last two arguments,
 * so they are untyped here (the host may pass null).
 */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class, listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher, registryAccess, environment);
        }
    });

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
