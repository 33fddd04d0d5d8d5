/*
 * Runs the engine query in doInBackground and delivers the result in onPostExecute, which Android
 * calls on the main thread. The caller sets listener before execute; with no listener, the result
 * is dropped.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.keyselect.KeySelector;
import app.resources.KeysApplication;
import timber.log.Timber;

/**
 * Computes the best features to split the remaining entities (best first) in the background
 * and hands them to the listener on the UI thread.
 */
public class FindBestTask extends AsyncTask<Void, Void, List<Integer>> {

    public interface Callback {
        void onFindBest(List<Integer> featureIds);
    }

    public final Context context;

    public Callback listener;

    public FindBestTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<Integer> doInBackground(Void... params) {
        // A RuntimeException is logged and replaced by an empty list, so a failure reaches the
        // listener as "no features" rather than as an exception.
        try {
            KeySelector selector = KeysApplication.getInstance().getKeySelector();
            return selector.getDifferences(selector.getMatchingEntityIds());
        } catch (RuntimeException e) {
            Timber.e(e, "find best failed");
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Integer> featureIds) {
        if (listener != null) {
            listener.onFindBest(featureIds);
        }
    }
}
