/*
 * VisibilityListener that, when navigate is called with true, starts SearchActivity with
 * "_on_start" set to true through AppUtils.startActivityDelayed; a false argument does nothing.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.search.SearchActivity;

import app.keys.mobile.core.ui.common.VisibilityListener;

public final class SearchNavigator implements VisibilityListener {
    public final Context context;

    public SearchNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void navigate(boolean show) {
        if (show) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("_on_start", true);
            AppUtils.startActivityDelayed(context, intent);
        }
    }
}
