package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Through AsyncTask, compute runs on a background thread and deliver runs on the UI thread.
 * deliver is skipped if the task is cancelled.
 */
public abstract class AsyncAction<Result> {
	
	public final Context context;
	
	public AsyncAction(Context context) {
		this.context = context;
	}
	
	/** Method to execute a background computation on a separate thread. Only background
	 * work should be done here, no UI updates allowed. */
	public abstract Result compute();
	
	/** Method invoked on the UI thread when result has been computed. */
	public void deliver(Result result) { }
	
	
	/** The central method of this class. Starts the computation on a background thread.
	 */
	public final void execute() {
		// Each call builds a new AsyncTask, so execute may be called again, and compute runs
		// again every time.
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				return compute();
			}
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onCancelled(Result result) {
			}
			@Override
			protected void onPostExecute(Result result) {
				deliver(result);
			}
		}.execute();
	}
	
}
