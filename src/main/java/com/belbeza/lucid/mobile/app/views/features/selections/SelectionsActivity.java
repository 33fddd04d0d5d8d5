/*
 * Hosts one SelectionsFragment in the layout's fragment container, under a toolbar used as the
 * action bar. The toolbar's home button shows a close icon and acts as back. The screen title
 * comes from the "_title" intent extra, or from a string resource when that extra is blank.
 */
package com.belbeza.lucid.mobile.app.views.features.selections;

import static app.input.util.AppUtils.isBlank;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;
import app.ui.base2.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SelectionsActivity extends BaseActivity {

    @BindView(Id.toolbar)
    public Toolbar mToolbar;

    public String title;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_selections);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(AppResourceIds.ic_close_black_24dp);
        }

        final FragmentManager fm = getSupportFragmentManager();
        // Look in the container first: after recreation the fragment manager restores the earlier
        // fragment, and adding a new one every time would stack a second copy.
        SelectionsFragment fragment = (SelectionsFragment) fm.findFragmentById(Id.fragment_container);
        if ( fragment == null ) {
            fragment = new SelectionsFragment();
            AppUtils.addFragment(fm, fragment, Id.fragment_container);
        }

        title = getIntent().getStringExtra("_title");
        if(isBlank(title)) {
            title = getString(StringResources.title_selections);
        }
        setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up (the close icon) goes through back handling, so both leave the screen the same way;
        // returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
