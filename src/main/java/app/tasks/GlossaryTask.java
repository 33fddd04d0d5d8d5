/*
 * Opens the glossary in IntroContentActivity when both the config flag and the current key enable
 * it, then logs a screen view. compute runs in the background and chooses contentPath from the
 * key, with a string-resource fallback. deliver runs afterwards on the UI thread and reports that
 * path.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;

public class GlossaryTask extends AsyncAction {
	
	
	/**
	 * Shared between the two phases: compute writes it and deliver reads it, so it is null when
	 * the task was blocked before any path was chosen.
	 */
	public String contentPath;
	
	public GlossaryTask(Context context) {
		super(context);
	}
	
	@Override
	public Object compute() {
		// Each later check is skipped once finished becomes false, so the key is not queried when
		// the config flag is off.
		Boolean finished = true;
		KeysApplication application = KeysApplication.getInstance();
		if(finished && !ResourceConfig.getBoolean(FeatureIds.enable_glossary)) {
			finished = false;
		}
		if(finished && !application.getCurrentKey().glossaryEnabled) {
			finished = false;
		}
		if(finished) {
			contentPath = KeysApplication.getInstance().getCurrentKey().glossaryPath;
			// A blank glossaryPath on the key is replaced by the glossary_path string resource.
			if(app.input.util.AppUtils.isBlank(contentPath)) {
				contentPath = AppUtils.getStringFromContext(context, StringResources.glossary_path);
			}
			Intent intent = new Intent(context, IntroContentActivity.class);
			intent.putExtra("_title", AppUtils.getStringFromContext(context, StringResources.glossary));
			intent.putExtra("_content_path", contentPath);
			intent.putExtra("_back_navigation", true);
			AppUtils.startActivityDelayed(context, intent);
		}
        return finished;
	}
	
	@Override
	public void deliver(Object result) {
		if(AppUtils.isAnalyticsEnabled()) {
			Bundle bundle = new Bundle();
			// Runs regardless of the compute result, so a blocked task logs a null content_path.
			bundle.putString("content_path", contentPath);
			KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}
	
	
}
