/*
 * Keeps one DatabaseHelper per database name in a static map, with no reference counting:
 * getHelper reuses an open helper or builds and stores a new one, and closeHelper closes it and
 * removes it from the map. Both methods are synchronized on the class, so map access is
 * serialized.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

    public static final String LOG_TAG = "DatabaseManager";

    public static Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

    public static synchronized void closeHelper(final String name) {

        DatabaseHelper helper = helpers.get(name);

        // A missing or already closed entry is left in place and is replaced by the next
        // getHelper; if close throws, the entry also stays.
        if(helper != null && helper.isOpen()) {

            Log.v(LOG_TAG, "creating or re-opening closed helper: " + name);

            try {
                helper.close();
            }
            catch (Exception e) {
                throw new IllegalStateException("exception closing helper: " + e.getMessage(), e);
            }

            helpers.remove(name);
        }
    }

    public static synchronized DatabaseHelper getHelper(
            Context context, final String name, final int version) {

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        DatabaseHelper helper = helpers.get(name);

        // The version is used only when a helper is built; an open helper is returned as is,
        // whatever version is asked for.
        if(helper == null || !helper.isOpen()) {

            Log.v(LOG_TAG, "creating or re-opening closed helper: " + name);

            Context appContext = context.getApplicationContext();

            try {
                helper = new DatabaseHelper(appContext, name, version);
            }
            catch (Exception e) {
                throw new IllegalStateException("exception creating helper: " + e.getMessage(), e);
            }

            helpers.put(name, helper);
        }

        return helper;
    }
}
