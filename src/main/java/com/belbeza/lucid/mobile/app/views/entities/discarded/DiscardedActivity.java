/*
 * Hosts the list of discarded entities in a single fragment container. onCreate inflates the
 * layout, binds the toolbar and makes it the action bar with a close icon as the up indicator. It
 * then adds a DiscardedFragment only when none is present. The title comes from the "_title"
 * extra, with a string resource as the fallback. Up navigation is handled as a back press.
 */
package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;


import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import app.ui.base2.BaseActivity;

import androidx.appcompat.app.ActionBar;
import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Activity for showing the discarded entities.
 */
public class DiscardedActivity extends BaseActivity {

    @BindView(Id.toolbar)
    public Toolbar mToolbar;

    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_discarded);
        // Binding must follow setContentView, because the toolbar is looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(AppResourceIds.ic_close_black_24dp);
        }

        DiscardedFragment fragment = (DiscardedFragment) getSupportFragmentManager().findFragmentById(Id.fragment_container);
        // After a configuration change the fragment manager restores the old fragment, so this
        // check keeps a second copy from being added.
        if (fragment == null) {
            fragment = new DiscardedFragment();
            AppUtils.addFragment(getSupportFragmentManager(), fragment, Id.fragment_container);
        }

        title = getIntent().getStringExtra("_title");
        // A missing or blank "_title" extra falls back to the default string.
        if (app.input.util.AppUtils.isBlank(title)) {
            title = getString(StringResources.discarded);
        }
        setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }
}
