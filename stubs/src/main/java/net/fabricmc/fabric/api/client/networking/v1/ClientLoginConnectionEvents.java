// Stand-in for Fabric API's client login connection events: INIT, fired by the host when a connection starts.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

public final class ClientLoginConnectionEvents {
    public static final Event<Init> INIT = EventFactory.createArrayBacked(Init.class, listeners -> (handler, client) -> {
        for (Init listener : listeners) {
            listener.onLoginStart(handler, client);
        }
    });

    private ClientLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface Init {
        /**
         * The handler is the login network handler; the mod never names its type, so it is passed as Object.
         */
        void onLoginStart(Object handler, class_310 client);
    }
}
