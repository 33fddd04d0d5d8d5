package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that runs getRawCursor off the main thread and owns every cursor it delivers, closing
 * each once it is replaced, cancelled or reset.
 */
public abstract class OrmliteCursorLoader extends AsyncTaskLoader<Cursor> {

    public Cursor mCursor;

    public OrmliteCursorLoader(Context context) {

        super(context);
    }

    @Override
    public void deliverResult(Cursor cursor) {

        // If the loader has been reset, close the cursor
        if (isReset()) {

            // Don't continue
            if (cursor != null)
                cursor.close();

            return;
        }

        // Save the result so we can close it later
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        // Deliver to superclass
        if (isStarted())
            super.deliverResult(cursor);

        // Close the old cursor
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
            oldCursor.close();
    }

    /**
     * Runs on the loader's background thread. A null result is delivered as is.
     */
    public abstract Cursor getRawCursor();

    @Override
    public Cursor loadInBackground() {

        return getRawCursor();
    }

    /**
     * A cursor from a cancelled load is never delivered, so it is closed here.
     */
    @Override
    public void onCanceled(Cursor cursor) {

        // Superclass
        super.onCanceled(cursor);

        // Close open cursor, also
        if (cursor != null && !cursor.isClosed())
            cursor.close();

    }

    @Override
    public void onReset() {

        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // close current open cursor
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        // Cleared so the next start reloads instead of redelivering a closed cursor.
        mCursor = null;
    }

    @Override
    public void onStartLoading() {

        // A cached cursor is delivered again at once. A new load runs only if the content changed
        // or nothing is cached.
        if (mCursor != null) {

            deliverResult(mCursor);
        }

        if (takeContentChanged() || mCursor == null) {

            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
