/*
 * Runs the key setup off the main thread and reports the outcome on the main thread. execute must
 * be given a key, doInBackground hands it to the application, and onPostExecute forwards true or
 * false to the listener.
 */
package app.keys.mobile.base.logic.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.keyselect.model.Key;
import app.keys.mobile.core.ui.common.VisibilityListener;
import app.resources.KeysApplication;
import timber.log.Timber;

/**
 * Initialises a key in the background, then tells the listener whether that worked.
 */
public class NavigationTask extends AsyncTask<Key, Void, Boolean> {

    public final Context context;

    public VisibilityListener listener;

    public NavigationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Key... keys) {
        try {
            // Only the first key passed to execute is used.
            KeysApplication.getInstance().setKey(keys[0]);
            return true;
        } catch (Exception e) {
            Timber.e(e, "initKey failed: %s", keys[0]);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.navigate(ok);
        }
    }
}
