package app.tasks;

import android.content.Context;
import android.content.Intent;

import app.resources.ResourceConfig;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;

/**
 * Opens SubsetsActivity with a subset type when subsets are enabled in config. Unlike the other
 * tasks, it is typed as Boolean, so compute returns a Boolean rather than Object.
 */
public class SubsetsTask extends AsyncAction<Boolean> {
	
	
	/**
	 * Defaults to 1 when the one-argument constructor is used.
	 */
	public byte subsetType = 1;
	
	public SubsetsTask(Context context, byte subsetType) { 
		super(context);
		this.subsetType = subsetType;
	}
	public SubsetsTask(Context context) { 
		super(context);
	}
	
	@Override
	public Boolean compute() {
		Boolean finished = true;
		if(finished && !ResourceConfig.isSubsetsEnabled()) {
			finished = false;
		}
		if(finished) {
			Intent intent = new Intent(context, SubsetsActivity.class);
			// Stored as a byte extra, so the receiver must read it back as a byte.
			intent.putExtra("_subset_type", subsetType);
			AppUtils.startActivityDelayed(context, intent);
		}
        return finished;
	}
	
}
