/*
 * The enabled flag starts false, so every call does nothing until setEnabled(true) is called. The
 * format variants call String.format only when enabled, so disabled calls skip the formatting
 * work.
 */
package log;

import java.util.Locale;

/**
 * Holds one shared instance and forwards messages to the app's logging.Logger, but only while enabled.
 */
public class Logger {
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance.
     */
    private static volatile Logger instance;
    private final logging.Logger backend;
    private boolean enabled = false;

    private Logger() {
        this(null);
    }

    public Logger(logging.Logger backend) {
        // A null backend falls back to the app's logger.
        this.backend = backend != null ? backend : locator.ServiceLocator.get(logging.Logger.class);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void verbose(String text) {
        if (enabled) backend.verbose(text);
    }

    public void verboseFormat(String format, Object... args) {
        // Locale.ENGLISH keeps formatted numbers the same whatever the device locale is.
        if (enabled) backend.verbose(String.format(Locale.ENGLISH, format, args));
    }

    public void debug(String text) {
        if (enabled) backend.debug(text);
    }

    public void debugFormat(String format, Object... args) {
        if (enabled) backend.debug(String.format(Locale.ENGLISH, format, args));
    }

    public void warn(String text) {
        if (enabled) backend.warn(text);
    }

    public void warnFormat(String format, Object... args) {
        if (enabled) backend.warn(String.format(Locale.ENGLISH, format, args));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void error(String text) {
        if (enabled) backend.error(text);
    }

    public void errorFormat(String format, Object... args) {
        if (enabled) backend.error(String.format(Locale.ENGLISH, format, args));
    }
}
