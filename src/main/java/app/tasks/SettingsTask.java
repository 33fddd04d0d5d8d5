/*
 * Opens SettingsActivity for a result when the settings config flag is on. The launch is posted to
 * the main thread because compute runs on a background thread. The base deliver is kept, which
 * does nothing.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.resources.FeatureIds;
import app.resources.ResourceConfig;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.settings.SettingsActivity;

public class SettingsTask extends AsyncAction {
	
	public SettingsTask(Context context) {
		super(context);
	}
	
	@Override
	public Object compute() {
		Boolean finished = true;
		if(finished && !ResourceConfig.getBoolean(FeatureIds.enable_settings)) {
			finished = false;
		}
		if(finished) {
			// The posted lambda casts context to Activity after a 100 ms delay, so this task needs
			// an Activity context; any other Context fails with ClassCastException on the main
			// thread.
			Intent intent = new Intent(context, SettingsActivity.class);
			// Started for result 2003, which carries "_result_needs_restart" back to the caller.
			new Handler(Looper.getMainLooper())
					.postDelayed(() -> ((Activity) context).startActivityForResult(intent, 2003), 100);
		}
        return finished;
	}
	
}
