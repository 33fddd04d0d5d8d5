/*
 * Resets the shared KeySelector in doInBackground and reports success as a Boolean. onPostExecute,
 * on the main thread, passes that Boolean to the listener and uses it to decide whether
 * "restart_key" is posted.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import app.keys.mobile.core.ui.common.VisibilityListener;
import app.keyselect.KeySelector;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.resources.KeysApplication;
import timber.log.Timber;

/**
 * Restarts the current key in the background (every entity remains, no selections), then on
 * the UI thread tells the listener and, once it has navigated, posts "restart_key".
 */
public class RestartKeyTask extends AsyncTask<Void, Void, Boolean> {

    public final Activity activity;

    public VisibilityListener listener;

    public RestartKeyTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A RuntimeException from any of these steps returns false and leaves the selector in
        // whatever state the failing step reached. initScopes runs only when there are scoped
        // feature ids.
        try {
            KeySelector selector = KeysApplication.getInstance().getKeySelector();
            selector.restart();
            selector.initDependencies();
            if (!selector.scopedFeatureIds.isEmpty()) {
                selector.initScopes();
            }
        } catch (RuntimeException e) {
            Timber.e(e, "restart failed");
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (listener != null) {
            // navigate runs before the event is posted and receives false on failure.
            // "restart_key" goes out only after a restart that succeeded.
            listener.navigate(ok);
        }
        if (ok) {
            EventBus.getInstance().post(new Event("restart_key"));
        }
    }
}
