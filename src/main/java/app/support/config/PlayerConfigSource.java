package app.support.config;

/**
 * Return type of KeysApplication.getPlayerConfigSource(), reached only from the analytics
 * branches, which run only when analytics_enabled is true.
 */
public class PlayerConfigSource {
}
