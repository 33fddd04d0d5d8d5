/*
 * Binds a context and an intent at construction so the start can be deferred: nothing happens
 * until run is called, on whatever thread calls it.
 */
package app.keys.mobile.base.logic.support;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity when run (posted to a Handler for a delayed start).
 */
public class StartActivityRunnable implements Runnable {

    public final Context context;
    public final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }
}
