/*
 * Shares one static DatabaseHelper among callers by reference count: getHelper builds it if absent
 * and adds a user, and releaseHelper removes a user and closes and drops the helper at zero. Both
 * methods are synchronized on the class, so the helper and the count change together.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;

public class DatabaseHelperManager {

    public static final String LOG_TAG = "DatabaseHelperManager";

    public static boolean closed = false;
    public static volatile DatabaseHelper helper = null;
    public static int instances = 0;

    public static synchronized DatabaseHelper getHelper(Context context, String name, int version) {

        // While a helper exists, the name, version and context of later calls are not used, and a
        // null context is not rejected.
        if(helper == null) {

            if(closed) {

                Log.v(LOG_TAG, "getHelper, reopening closed helper");
            }

            if (context == null) {
                throw new IllegalArgumentException("null context!");
            }

            try {
                Context appContext = context.getApplicationContext();
                helper = new DatabaseHelper(appContext, name, version);
            }
            catch (Exception e) {
                throw new IllegalStateException("unable to create helper: " + e.getMessage(), e);
            }

            // A new helper has a new connection source, so ORMLite's object and DAO caches are
            // cleared and the count restarts at zero, which drops any negative count left by extra
            // releases.
            BaseDaoImpl.clearAllInternalObjectCaches();
            DaoManager.clearDaoCache();
            instances = 0;
        }

        instances++;

        Log.v(LOG_TAG, "getHelper, instances: " + instances);

        return helper;
    }

    public static synchronized void releaseHelper() {

        // if there are more releases then gets then this is bad
        instances--;

        Log.v(LOG_TAG, "releaseHelper, instances: " + instances);

        // Example: get, get, release, release moves the count 1, 2, 1, 0, and the last release
        // closes the helper; one more release gives -1 and only warns.
        if (instances <= 0) {

            if (helper != null) {

                Log.v(LOG_TAG, "releaseHelper, closing helper");

                helper.close();

                helper = null;

                closed = true;
            }

            if(instances < 0) {

                Log.w(LOG_TAG, "releaseHelper, releases exceeds instances: " + instances);
            }
        }
    }
}
