/*
 * Starts DownloadsActivity in compute when the downloads config flag is on. It keeps the base
 * no-op deliver, so the returned flag is not acted on.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import app.resources.FeatureIds;
import app.resources.ResourceConfig;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

public class DownloadsTask extends AsyncAction {
	
	public DownloadsTask(Context context) {
		super(context);
	}
	
	@Override
	public Object compute() {
		Boolean finished = true;
		if(finished && !ResourceConfig.getBoolean(FeatureIds.enable_downloads)) {
			finished = false;
		}
		if(finished) {
			Intent intent = new Intent(context, DownloadsActivity.class);
			AppUtils.startActivityDelayed(context, intent);
		}
        // Returns false only when the flag is off, and then nothing is started.
        return finished;
	}
	
}
