// Stand-in for Fabric API's Event: a list of listeners; invoker() calls them all (the host fires events through it).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuildInvoker();
    }

    /** One listener that calls every registered listener, in the order they were registered. */
    public final T invoker() {
        return invoker;
    }

    public void register(final T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener!");
        }
        synchronized (this) {
            listeners.add(listener);
            rebuildInvoker();
        }
    }

    /** The registered listeners (for the host and tests). */
    public synchronized List<T> listeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    @SuppressWarnings("unchecked")
    private void rebuildInvoker() {
        final T[] array = (T[]) Array.newInstance(type, listeners.size());
        invoker = invokerFactory.apply(listeners.toArray(array));
    }
}
