package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import logging.api.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Open helper that serves a database file copied out of the APK assets. It keeps its own handle in
 * mDatabase instead of the one the superclass would manage.
 */
public abstract class AssetDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String LOG_TAG = AssetDatabaseHelper.class.getSimpleName();

    public static final String DATABASE_PATH = "databases";
    public static final String ASSETS_DATABASE_PATH = "databases";
    /**
     * Absolute directory for the database files, <dataDir>/databases, fixed in the constructor.
     */
    public final String mDatabasePath;

    public final Context mContext;
    public final String mName;
    public final int mVersion;
    public final SQLiteDatabase.CursorFactory mFactory;

    public SQLiteDatabase mDatabase = null;
    /**
     * True only while a get*Database call is opening a file. It refuses re-entry and close during
     * that window.
     */
    public boolean mInitializing = false;

    /**
     * Creates a new instance of this helper.
     *
     * @param context the Context
     * @param name the name of the database (file name)
     * @param factory cursor factory, if required
     * @param version the version of the database
     */
    public AssetDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // With a minimum of 1, a file reporting version 0 always counts as older than mVersion.
        if (version < 1) throw new IllegalArgumentException("version must be >= 1");
        if (name == null) throw new IllegalArgumentException("name cannot be null");

        mContext = context;
        mName = name;
        mFactory = factory;
        mVersion = version;

        // For a dataDir of /data/data/pkg this gives /data/data/pkg/databases.
        mDatabasePath = context.getApplicationInfo().dataDir + "/" + DATABASE_PATH;
    }

    /**
     * Creates or opens the named database file.
     *
     * @param dbFileName the name of the database
     * @param forceCopy <b>true</b> to force copy of the database file
     * from the assets even if it already exists.
     *
     * @return the opened SQLiteDatabase
     *
     * @throws IOException if an error occurred copying db file.
     */
    private SQLiteDatabase createOrOpenDatabase(String dbFileName, boolean forceCopy) throws IOException {

        SQLiteDatabase db = null;

        // Without forceCopy an existing file is reused. The asset copy runs only when opening
        // fails, such as when no file exists yet.
        if (!forceCopy) {

            db = openDatabase(dbFileName, SQLiteDatabase.OPEN_READWRITE);

            if (db != null) {

                return db;

            }
        }

        // The copy overwrites any file already at the destination.
        copyDatabaseFromAssets(dbFileName);

        db = openDatabase(dbFileName, SQLiteDatabase.OPEN_READWRITE);

        if (db == null)
            throw new SQLiteException("unable to open copied database: " + dbFileName);

        return db;

    }

    /**
     * Opens the named database.
     *
     * @param dbFileName the name of the database
     * @param flags SQLiteDatabase flags
     *
     * @return the opened SQLiteDatabase, or null on error
     */
    private SQLiteDatabase openDatabase(String dbFileName, int flags) {

        Logger.log.info("openDatabase, dbName: %s, mode: %d", dbFileName, flags);

        SQLiteDatabase db = null;

        try {

            // Opens <mDatabasePath>/<dbFileName>.db; for the name "key" this is
            // .../databases/key.db.
            db = SQLiteDatabase.openDatabase(
                mDatabasePath + "/" + dbFileName + ".db",
                mFactory,
                flags
            );

            Logger.log.info("opened database: %s", dbFileName);

        }
        catch (SQLiteException e) {

            Logger.log.error(e, "error opening database: %s, error: %s", dbFileName, e.getMessage());

            // A SQLiteException becomes a null return, so createOrOpenDatabase can fall back to
            // copying from assets.
            db = null;
        }

        return db;
    }

    /**
     * Copy a database file from the assets.
     *
     * @param dbFileName the name of the database file in assets
     *
     * @throws IOException if an error occurred
     */
    private void copyDatabaseFromAssets(String dbFileName) throws IOException {

        Logger.log.info("copyDatabaseFromAssets, dbName: %s", dbFileName);

        InputStream is = null;
        OutputStream os = null;

        try {

            // assets: <name>/databases/<name>.db
            String assetFileName = dbFileName + "/" + ASSETS_DATABASE_PATH + "/" + dbFileName + ".db";
            is = mContext.getAssets().open(assetFileName);

            String destFileName = mDatabasePath + "/" + dbFileName + ".db";

            File destFile = new File(destFileName);

            // Creates the databases directory on the first copy, since FileOutputStream cannot
            // create a missing parent.
            if (!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();

            os = new FileOutputStream(destFile);

            byte[] buf = new byte[4096];

            long fileSize = 0;

            // Copies in 4 KB chunks until end of stream. An empty asset yields an empty file.
            for (int rd; (rd = is.read(buf)) != -1;) {

                os.write(buf, 0, rd);

                fileSize += rd;
            }

            if (fileSize < Integer.MAX_VALUE)
                fileSize = (int) fileSize;

            Logger.log.info("copied database: " + dbFileName);
        }
        catch (IOException e) {
            throw new IOException("error copying database: " + dbFileName + ", error: " + e.getMessage(), e);
        }
        finally {

            // Each stream is closed on its own, so a failing close on the input still lets the
            // output close.
            if (is != null)
                try { is.close(); } catch (IOException ignore) { }

            if (os != null)
                try { os.close(); } catch (IOException ignore) { }
        }
    }

    /**
     * Retrieves a readable database.
     *
     * Tries to open the database read-write first; if that fails, a
     * read-only database is opened instead.
    */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {

        // Any open handle, writable or read-only, satisfies a readable request.
        if (mDatabase != null && mDatabase.isOpen()) {

            return mDatabase;
        }

        // Re-entry while a database is being opened, for instance from onOpen, is refused.
        if (mInitializing)
            throw new IllegalStateException("getReadableDatabase called during initialization!");

        // Try opening as read-write database
        try {

            // A writable handle is preferred. Read-only is tried only when this throws
            // SQLiteException.
            return getWritableDatabase();
        }
        catch (SQLiteException e) {
            // Not allowed to open DB in read/write mode
            Logger.log.error(e, "unable to open read-write database, will try read-only..");
        }

        // Create a read-only replacement
        SQLiteDatabase db = null;

        try {

            mInitializing = true;

            db = openDatabase(mName, SQLiteDatabase.OPEN_READONLY);

            if (db == null)
                throw new SQLiteException("unable to open read-only database: " + mName);

            // A read-only file cannot be stamped with a new version, so a mismatch is an error
            // here rather than a re-copy.
            if (db.getVersion() != mVersion)
                throw new SQLiteException("unable to upgrade read-only database: " + mName);

            onOpen(db);

            Logger.log.info("opened read-only database: %s", mName);

            return db;

        }
        finally {

            // Runs on success and on failure. The previous handle is closed unless it is the one
            // returned, and mDatabase becomes db.
            mInitializing = false;

            if (mDatabase != null && mDatabase != db)
                mDatabase.close();

            mDatabase = db;
        }

    }

    /**
     * Retrieves a writable database.
     *
     * This will copy the named db file from the assets as needed during
     * initialization.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        // A read-only handle does not satisfy this request and is replaced by a writable one.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;  // The database is already open for business
        }

        if (mInitializing)
            throw new IllegalStateException("getWritableDatabase called during initialization!");

        SQLiteDatabase db = null;

        try {

            mInitializing = true;

            db = createOrOpenDatabase(mName, false);

            if (db == null)
                throw new SQLiteException("unable to open database: " + mName);

            // check to see if upgrade is needed
            int version = db.getVersion();

            Logger.log.info("db.version: %d", version);

            // An older file is replaced by a fresh asset copy rather than migrated. This path does
            // not call onUpgrade.
            if (version < mVersion) {

                Logger.log.warn("expected db.version: %d, upgrading...", mVersion);

                // Closed before the copy, so the file is not overwritten while open.
                db.close();

                // use version specific db file from assets
                db = createOrOpenDatabase(mName, true);
                if (db == null)
                    throw new SQLiteException("unable to open database: " + mName);
                // Stamps the expected version, so the next open reuses the file instead of copying
                // again.
                db.setVersion(mVersion);
            }

            onOpen(db);

            Logger.log.info("opened read-write database: %s", mName);
        }
        catch (IOException e) {

            Logger.log.error(e, "exception opening database: %s", e.getMessage());

            // On a copy failure any handle opened so far is closed and null is returned.
            if (db != null)
                db.close();
            db = null;
        }
        finally {

            // mDatabase is replaced by db in every case, after the old handle is closed.
            mInitializing = false;
            if (mDatabase != null)
                mDatabase.close();

            mDatabase = db;
        }

        return db;

    }

    /**
     * Closes the database
     */
    @Override
    public synchronized void close() {

        // Closing while a database is being opened is refused, as in the getters.
        if (mInitializing)
            throw new IllegalStateException("close called during db initialization!");

        if (mDatabase != null && mDatabase.isOpen()) {

            mDatabase.close();
            mDatabase = null;
        }

        super.close();
    }

    public String getName() {
        return mName;
    }
}
