package app.support.logging;

import timber.log.Timber;

/**
 * The Timber tree the application plants: writes log calls to logcat.
 */
public class LogcatTree extends Timber.DebugTree {
}
