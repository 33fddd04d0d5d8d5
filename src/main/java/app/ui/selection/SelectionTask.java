/*
 * Base class for one-shot background changes to the key selector. A subclass supplies run;
 * doInBackground fetches the application's selector and calls run with it; onPostExecute then
 * passes the outcome to the optional callback on the UI thread.
 */
package app.ui.selection;

import android.os.AsyncTask;

import app.keyselect.KeySelector;
import app.resources.KeysApplication;
import timber.log.Timber;

/**
 * Runs one selection change on the engine in the background; the engine posts its events on
 * this thread. The callback gets true on the UI thread, or false when the change threw.
 */
public abstract class SelectionTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onResult(Boolean result);
    }

    /**
     * Read only in onPostExecute, so it must be set before the task finishes; if it is left null,
     * the result is dropped.
     */
    public Callback callback;

    protected abstract void run(KeySelector selector);

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any Exception from run is logged and turned into false instead of propagating, so a
        // failed change never skips the callback.
        try {
            run(KeysApplication.getInstance().getKeySelector());
            return true;
        } catch (Exception e) {
            Timber.e(e, "selection failed");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
