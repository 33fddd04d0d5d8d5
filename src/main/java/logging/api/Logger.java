/*
 * Each method passes its message and arguments straight to the Timber call of the same level.
 * Formatting and any output therefore depend on the Timber trees that are planted; with none
 * planted, nothing is written.
 */
package logging.api;

import timber.log.Timber;

/**
 * The app's logging facade: each call goes to Timber. The callers use the one shared instance, log.
 */
public class Logger {

    public static final Logger log = new Logger();

    public void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
