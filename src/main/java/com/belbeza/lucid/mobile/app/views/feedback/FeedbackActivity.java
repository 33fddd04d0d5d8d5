/*
 * Hosts the feedback screen: it inflates the layout, binds the toolbar and makes it the action bar
 * with an up arrow, then adds one FeedbackFragment to the content frame. It passes the fragment a
 * short app name taken from the package name, and pressing up is handled as a back press.
 */
package com.belbeza.lucid.mobile.app.views.feedback;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

public class FeedbackActivity extends AppCompatActivity {
    @BindView(Id.toolbar)
    public Toolbar mToolbar;

    /**
     * Set up the toolbar and, if not already present, create the feedback form fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //inflate view, bind butter knife
        setContentView(Layout.activity_feedback);
        // Binding must follow setContentView, because the toolbar is looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        //handle toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(StringResources.title_feedback);

        //if not created then init fragment
        if(getSupportFragmentManager().findFragmentById(Id.content_frame) == null) {
            //do additional setup for start fragment
            Bundle args = new Bundle();
            // This runs only when the frame holds no fragment, so a recreated activity keeps the
            // restored fragment instead of stacking a second one.
            String appName = getApplicationContext().getPackageName();
            int suffixStart = appName.lastIndexOf('.');
            // This keeps the last segment together with its dot, so a package like a.b.c yields
            // ".c"; if there is no dot, or the last dot is at index 0, the name becomes "other".
            if(suffixStart > 0) appName = appName.substring(suffixStart);
            else appName = "other";
            args.putString("_app_name", appName);

            //load the start fragment
            Fragment fragment = new FeedbackFragment();
            fragment.setArguments(args);
            AppUtils.addFragment(getSupportFragmentManager(), fragment, Id.content_frame);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
