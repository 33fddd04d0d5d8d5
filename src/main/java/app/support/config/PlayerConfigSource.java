package app.support.config;

/**
 * Return type of KeysApplication.getPlayerConfigSource(). The app holds no such source, so that
 * method throws; the analytics branches report through getFirebaseAnalytics() instead.
 */
public class PlayerConfigSource {
}
