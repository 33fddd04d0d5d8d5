/*
 * Android Application subclass that holds process-wide state for the key player: the KeySelector,
 * the list of keys parsed from assets/keys.xml, and the currently selected Key. onCreate publishes
 * the singleton first, then creates the selector and loads the key list, so getInstance,
 * getAppContext and ResourceConfig work only after it has run. initDefaultKey or setKey then
 * choose a key, push its settings into the selector and store its index in the LucidPrefs
 * preferences. loadSelectedKey and getCurrentKey recover the key from there.
 */
package app.resources;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.keyselect.KeySelector;
import app.keyselect.model.Key;
import app.keyselect.model.KeyList;
import app.support.config.PlayerConfigSource;
import app.support.logging.LogcatTree;
import app.support.xml.KeysXmlHandler;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class KeysApplication extends Application {

	/**
	 * Throws until onCreate has assigned instance, so static helpers called before the application
	 * object exists fail loudly.
	 */
	public static KeysApplication getInstance() {
		if (instance == null) throw new IllegalStateException("null instance");
		return instance;
	}

	public static Context getAppContext() {
		return getInstance().getApplicationContext();
	}

	public static KeysApplication instance;

	public int status;
	public boolean active;

	/** Set once the start chain has passed the disclaimer or welcome page. */
	public boolean loaded;

	/** Set once the welcome page has been shown in this process. */
	public boolean welcomeShown;

	/** The main screen's current page (0 selections, 1 available features, 2 remaining entities). */
	public int currentPage;

	public FirebaseAnalytics getFirebaseAnalytics() {
		return FirebaseAnalytics.getInstance(this);
	}

	public PlayerConfigSource getPlayerConfigSource() {
		throw new IllegalStateException("not implemented...");
	}

    /**
     * Opens the database named after the current key, using that key's databaseVersion.
     * getCurrentKey may first load the saved key from preferences.
     */
    public DatabaseHelper getDatabase() {
		return DatabaseManager.getHelper(this.getAppContext(), this.getCurrentKey().name, this.getCurrentKey().databaseVersion);
	}

    public KeySelector keySelector;

    public KeySelector getKeySelector() {
        if (keySelector == null) throw new IllegalStateException("null playerKey");
        return keySelector;
    }

    public KeyList keyList;

    /**
     * Scans the list linearly and case-insensitively, returning the first matching key or null
     * when none matches. A null name throws NullPointerException at equalsIgnoreCase.
     */
    public Key findKeyByName(String name) {
        requireKeys();
        for (Key k : keyList.keys) {
            if (name.equalsIgnoreCase(k.name)) {
                return k;
            }
        }
        return null;
    }

    public Key currentKey;

    /**
     * The first time it is asked, this falls back to the key saved in preferences, then caches it
     * until setKey replaces it.
     */
    public Key getCurrentKey() {
        if (currentKey == null) {
            currentKey = loadSelectedKey();
        }
        return currentKey;
    }

	/**
	 * With more than one key the saved selection is restored; with one key that key is taken
	 * directly. An empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public void initDefaultKey() {
		Timber.d("initKey, entered..", new Object[0]);
		requireKeys();
		List<Key> keys = keyList.keys;
		Key initialKey;
		if ((keys != null ? keys.size() : 0) > 1) {
			initialKey = loadSelectedKey();
		} else {
			requireKeys();
			initialKey = keyList.keys.get(0);
		}
		setKey(initialKey);
    }

    public void setKey(Key key) {
        Timber.d("initKey, key: " + key, new Object[0]);
        this.currentKey = key;
        // Order matters here. A selector already in use is reset first. The key's defaults are
        // then copied into both its settings and its live fields, saved preferences override the
        // live fields, and only then does initKey run with the final values.
        try {
            KeySelector selector = getKeySelector();
            if (selector.initialized) {
                selector.reset();
            }
            KeyState state = selector.settings;
            state.allowMisints = key.allowMisints;
            state.retainUncerts = key.retainUncerts;
            state.matchingType = key.matchingType;
            selector.allowMisints = key.allowMisints;
            selector.logSettings();
            selector.retainUncerts = key.retainUncerts;
            selector.logSettings();
            selector.matchingType = key.matchingType;
            selector.logSettings();
            // Values saved by SettingsActivity win over the key's defaults (reset removes them).
            SharedPreferences saved = app.keys.mobile.base.logic.support.AppPreferences.getInstance().preferences;
            selector.allowMisints = saved.getBoolean("settings_key_allow_misints", selector.allowMisints);
            selector.retainUncerts = saved.getBoolean("settings_key_retain_uncerts", selector.retainUncerts);
            selector.matchingType = saved.getInt("settings_key_matching_type", selector.matchingType);
            selector.initKey();
        } finally {
            // Runs even when initialisation throws, so the chosen key index is stored regardless.
            saveSelectedKey(key);
        }
    }

    public boolean isReportingEnabled() {
        if (ResourceConfig.getBoolean(FeatureIds.enable_reporting)) {
            return getCurrentKey().reportingEnabled;
        }
        return false;
    }

    public boolean isShareFactsheetEnabled() {
        if (ResourceConfig.getBoolean(FeatureIds.enable_share_factsheet)) {
            return true;
        }
        return false;
    }

    public final void requireKeys() {
        if (keyList == null) throw new IllegalStateException("null keys, keys.xml not found?");
    }

    public final Key loadSelectedKey() {
        SharedPreferences settings = getSharedPreferences("LucidPrefs", MODE_PRIVATE);

        // Defaults to 1 when no key has been saved yet; otherwise it is the index written by
        // saveSelectedKey.
        int keyNum = settings.getInt("selected_key", 1);

        return keyList.getKey(keyNum);
    }

    public final void saveSelectedKey(Key key) {
        SharedPreferences settings = getSharedPreferences("LucidPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("selected_key", key.index);
        // commit writes synchronously, so the index is on disk before setKey returns.
        editor.commit();
    }

    @Override
	public void onCreate() {
		super.onCreate();

		// Assigned before anything else so that getInstance and ResourceConfig can be used by the
		// code that follows.
		instance = this;

		Timber.plant(new LogcatTree());

        if (keySelector == null) {
            Timber.d("Initialising playerKey...", new Object[0]);
            keySelector = new KeySelector();
        }

        // Runs after keySelector exists. If keys.xml is missing or invalid, keyList stays null and
        // requireKeys later throws.
        loadKeys();
    }

    /**
     * Parses assets/keys.xml into keyList; keyList is null when the file is missing or invalid.
     */
    public void loadKeys() {
        Timber.d("loadKeysFromAssets...", new Object[0]);
        KeyList keys = null;
        try {
            InputStream stream = getAssets().open("keys.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            KeyList parsed;
            try {
                KeysXmlHandler handler = new KeysXmlHandler(null);
                factory.newSAXParser().parse(stream, handler);
                parsed = handler.keyList;
            } catch (Exception e) {
                // Parser and handler failures are rewrapped as IOException, so the single outer
                // catch logs every failure the same way and leaves keyList null.
                throw new IOException(e.getMessage(), e);
            }
            finally {
                stream.close();
            }
            Timber.v("keys: %s", new Object[]{parsed});
            keys = parsed;
        } catch (IOException e) {
            Timber.w(e, "Exception parsing keys: %s", new Object[]{e.getMessage()});
        }
        this.keyList = keys;
    }
}
