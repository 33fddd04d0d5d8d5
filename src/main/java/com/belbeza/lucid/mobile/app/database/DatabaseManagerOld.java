/*
 * Shares one static DatabaseHelper by reference count: each getHelper adds a user and builds the
 * helper if none exists, and each releaseHelper removes one and closes and drops the helper at
 * zero. Both methods are synchronized on the class.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;

public class DatabaseManagerOld {

    public static final String LOG_TAG = "DatabaseManagerOld";

    public static boolean closed = false;
    public static volatile DatabaseHelper helper = null;
    public static int instances = 0;

    public static synchronized DatabaseHelper getHelper(Context context, String name, int version) {

        // The context is checked on every call, even when an existing helper is returned.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        if(helper == null) {

            if(closed) {

                Log.i(LOG_TAG, "getHelper, re-opening closed helper...");
            }

            Context appContext = context.getApplicationContext();

            try {
                helper = new DatabaseHelper(appContext, name, version);
            }
            catch (Exception e) {
                throw new IllegalStateException("exception creating helper: " + e.getMessage(), e);
            }

            // A new helper has a new connection source, so ORMLite's object and DAO caches are
            // cleared, which stops DAOs built for a closed helper from being reused, and the count
            // restarts at zero.
            BaseDaoImpl.clearAllInternalObjectCaches();
            DaoManager.clearDaoCache();
            instances = 0;
        }

        instances++;

        Log.v(LOG_TAG, "returning helper, instances: " + instances);

        return helper;
    }

    public static synchronized void releaseHelper() {

        // if there are more releases then gets then this is bad
        instances--;

        Log.v(LOG_TAG, "releasing helper, instances: " + instances);

        if (instances <= 0) {

            if (helper != null) {

                Log.v(LOG_TAG, "releaseHelper, closing helper...");

                helper.close();

                helper = null;

                closed = true;

            }

            // Extra releases leave the count negative until the next getHelper builds a helper and
            // resets it.
            if(instances < 0) {

                Log.w(LOG_TAG, "releaseHelper, releases exceeds instances: " + instances);
            }
        }
    }
}
