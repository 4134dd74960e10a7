// Stand-in for the game's mod loader: lets JUnit load the test classes through the transforming loader, so tests see the mixins.
package host;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Registered in META-INF/services/org.junit.platform.launcher.LauncherSessionListener. When a launcher session
 * opens (Surefire opens one per fork, before discovery), it sets up {@link Host} and makes its class loader the
 * thread's context class loader; JUnit resolves class selectors (Surefire selects test classes by name) and
 * runs the tests through that loader, so the test classes, the mod and the game stand-ins are all defined by
 * it with the mixins applied. The previous context loader is put back when the session closes.
 * System properties: {@code host.junit=false} turns it off; {@code host.junit.entrypoints=true} also runs
 * the mods' main and client entrypoints before the tests.
 */
public class HostLauncherSessionListener implements LauncherSessionListener {
    private Thread thread;
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        if (!Boolean.parseBoolean(System.getProperty("host.junit", "true"))) {
            return;
        }
        Host host = Host.get();
        thread = Thread.currentThread();
        previous = thread.getContextClassLoader();
        thread.setContextClassLoader(host.classLoader());
        if (Boolean.getBoolean("host.junit.entrypoints")) {
            host.runMainEntrypoints();
            host.runClientEntrypoints();
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        if (thread != null) {
            thread.setContextClassLoader(previous);
            thread = null;
            previous = null;
        }
    }
}
