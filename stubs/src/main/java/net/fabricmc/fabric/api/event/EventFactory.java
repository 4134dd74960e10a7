// Stand-in for Fabric API's EventFactory: makes an Event from the listener type and how to call an array of listeners.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    /** As above, with the given invoker used while nothing is registered. */
    public static <T> Event<T> createArrayBacked(final Class<T> type, final T emptyInvoker, final Function<T[], T> invokerFactory) {
        return new Event<>(type, listeners -> listeners.length == 0 ? emptyInvoker : invokerFactory.apply(listeners));
    }
}
