package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import logging.api.Logger;

/**
 *
 * SQLite open helper that only logs database create and upgrade events.
 *
 */
public class AssetsDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String LOG_TAG = AssetsDatabaseHelper.class.getSimpleName();

    /**
     * Creates a new instance of the AssetsDatabaseHelper.
     *
     * @param context the Context
     * @param name the name of the database (file)
     * @param factory the SQLiteDatabase.CursorFactory
     * @param version the database version
     */
    public AssetsDatabaseHelper(
            Context context,
            String name,
            SQLiteDatabase.CursorFactory factory,
            int version
    ) {
        // The version must be at least 1, because the Android open helper constructor rejects
        // lower values.
        super(context, name, factory, version);
    }

    /**
     * No schema is created here, so any tables must already exist in the file being opened.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        Logger.log.info("onCreate...");
    }

    /**
     * Version changes are only logged. No migration runs, so schema and data stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

        Logger.log.info("onUpgrade, from %d to %d", oldVersion, newVersion);
    }
}
