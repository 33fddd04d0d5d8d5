/*
 * Opens the differences list when the config flag and the current key both allow it, then logs a
 * screen view. The checks and the activity start happen in compute on the background thread, and
 * deliver logs on the UI thread.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.ui.DifferencesListActivity;

public class DifferencesTask extends AsyncAction {
	
	public DifferencesTask(Context context) {
		super(context);
	}
	
	@Override
	public Object compute() {
		Boolean finished = true;
		KeysApplication application = KeysApplication.getInstance();
		// The key flag is read only if this config check passes, because both conditions are
		// guarded by finished.
		if(finished && !ResourceConfig.getBoolean(FeatureIds.enable_differences)) {
			finished = false;
		}
		if(finished && !application.getCurrentKey().differencesEnabled) {
			finished = false;
		}
		if(finished) {
			Intent intent = new Intent(context, DifferencesListActivity.class);
			// The title comes from getStringResource, without the task's context, unlike the
			// intro-content tasks.
			intent.putExtra("_title", AppUtils.getStringResource(StringResources.differences));
			intent.putExtra("_help_on_start", true);
			AppUtils.startActivityDelayed(context, intent);
		}
        return finished;
	}
	
	@Override
	public void deliver(Object result) {
		if(AppUtils.isAnalyticsEnabled()) {
			// A null bundle is sent, so no parameters accompany the event; it is logged regardless
			// of the result from compute.
			KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, null);
		}
	}
	
	
}
