/*
 * Shows a progress dialog in onPreExecute, replays session into the shared KeySelector in
 * doInBackground, and removes the dialog in onPostExecute. The dialog is found again by its tag
 * "_progress_dialog", so the tag passed to show and to findFragmentByTag must stay the same.
 * Success or failure only changes whether the event is posted; the dialog closes either way.
 */
package app.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belbeza.lucid.mobile.app.ui.HistoryActivity;

import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.history.History;
import app.resources.KeysApplication;
import app.resources.StringResources;
import app.ui.dialog.ProgressDialogFragment;
import timber.log.Timber;

/**
 * Replays a saved session in the engine off the main thread behind a progress dialog, then posts
 * "restore_session" so the screens that listen reload their lists.
 */
public class RestoreSessionTask extends AsyncTask<Void, Void, Boolean> {

    public final HistoryActivity activity;
    public final History session;

    public RestoreSessionTask(HistoryActivity activity, History session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    protected void onPreExecute() {
        Bundle args = new Bundle();
        args.putString("_title", activity.getString(StringResources.dialog_please_wait));
        args.putString("_message", activity.getString(StringResources.status_restoring_session));

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setArguments(args);
        progressDialog.show(activity.getSupportFragmentManager(), "_progress_dialog");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any exception, checked or not, is logged and returns false, which skips the event.
            KeysApplication.getInstance().getKeySelector().replayHistory(session);
        } catch (Exception e) {
            Timber.e(e, "restoreSession: %s", e.getMessage());
            return false;
        }
        // Posted inside doInBackground, so it goes out on the worker thread and before
        // onPostExecute dismisses the dialog.
        EventBus.getInstance().post(new Event("restore_session"));
        return true;
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        // The instanceof test also covers a null lookup, when no fragment has that tag.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("_progress_dialog");
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismiss();
        }
    }
}
