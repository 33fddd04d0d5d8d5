/*
 * Wraps the app's default SharedPreferences as a lazily built singleton and fans out change
 * notifications per key. The constructor registers one change listener on the store. Any write to
 * that store, from putBoolean or from elsewhere, reaches notifyListeners, which calls the
 * listeners registered for that key in the public map.
 */
package app.keys.mobile.base.logic.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.KeysApplication;

/**
 * The application's settings store: one SharedPreferences file, plus listeners told when a
 * setting of that file changes, through this class or its editor. The listener map is guarded by
 * this instance.
 */
public class AppPreferences {

    public interface Listener {
        void onPreferenceChanged(String key);
    }

    private static AppPreferences instance;

    /**
     * Synchronized so that two threads cannot build two instances and register two change
     * listeners.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(
                    PreferenceManager.getDefaultSharedPreferences(KeysApplication.getAppContext()));
        }
        return instance;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static AppPreferences getSharedSettings() {
        return getInstance();
    }

    public final SharedPreferences preferences;

    /**
     * Listeners for one key are called in list order, and a listener that is in the list twice is
     * called twice.
     */
    public final Map<String, List<Listener>> listeners = new HashMap<>();

    // Held here: SharedPreferences keeps its change listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            (changed, key) -> notifyListeners(key);

    public AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        preferences.edit().putBoolean(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    private void notifyListeners(String key) {
        List<Listener> targets;
        synchronized (this) {
            List<Listener> list = listeners.get(key);
            // The list is copied under the lock and the listeners are called outside it, so a
            // listener can change the map without a ConcurrentModificationException, and no lock
            // is held during the callbacks.
            targets = list == null ? null : new ArrayList<>(list);
        }
        if (targets != null) {
            for (Listener listener : targets) {
                listener.onPreferenceChanged(key);
            }
        }
    }
}
