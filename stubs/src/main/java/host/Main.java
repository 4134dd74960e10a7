// Stand-in for the game's mod loader: the program's start (sets up the host, then starts the game through the transforming loader).
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@code java -cp <stubs, mod, libraries> host.Main [args]}: sets up {@link Host} (loader + mixins), makes the
 * transforming loader the thread's context loader, then calls {@code public static void start(String[])} of
 * the game class named by the system property {@code host.game} (default {@code host.game.Game}), loaded
 * through the transforming loader. The game side calls {@link Host#runMainEntrypoints()} and
 * {@link Host#runClientEntrypoints()} where the game would.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Throwable {
        Host host = Host.get();
        Thread.currentThread().setContextClassLoader(host.classLoader());
        String gameClass = System.getProperty("host.game", "host.game.Game");
        Method start = host.loadClass(gameClass).getMethod("start", String[].class);
        try {
            start.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
