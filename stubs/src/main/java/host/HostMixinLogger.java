// Stand-in for the game's mod loader: the logger sponge-mixin writes through (stderr, warnings and errors only).
package host;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Prints WARN, ERROR and FATAL messages to stderr. With the system property {@code host.mixin.debug=true}
 * every level is printed (useful when a mixin does not apply).
 */
public class HostMixinLogger extends LoggerAdapterAbstract {
    private static final boolean DEBUG = Boolean.getBoolean("host.mixin.debug");

    public HostMixinLogger(String id) {
        super(id);
    }

    @Override
    public String getType() {
        return "Host stderr logger";
    }

    private static boolean shown(Level level) {
        return DEBUG || level == Level.WARN || level == Level.ERROR || level == Level.FATAL;
    }

    @Override
    public void catching(Level level, Throwable t) {
        if (shown(level)) {
            System.err.println("[" + getId() + "/" + level + "] Catching " + t);
            t.printStackTrace();
        }
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (shown(level)) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            System.err.println("[" + getId() + "/" + level + "] " + formatted.getMessage());
            if (formatted.hasThrowable()) {
                formatted.getThrowable().printStackTrace();
            }
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (shown(level)) {
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing {}: {}", t.getClass().getName(), t.getMessage(), t);
        return t;
    }
}
