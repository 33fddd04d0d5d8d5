/*
 * Hosts an AvailableFragment under a toolbar whose up button shows a close icon and acts as back.
 * onCreate binds the toolbar and adds the fragment only when the container is empty, so a fragment
 * restored after recreation is kept. The title comes from the "_title" extra.
 */
package com.belbeza.lucid.mobile.app.views.features.available;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.R;
import app.ui.base2.BaseActivity;
import static app.input.util.AppUtils.isBlank;

import androidx.appcompat.app.ActionBar;

public class AvailableActivity extends BaseActivity
{
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    public String title;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);
        ButterKnife.bind(this);

        // Prepare the toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        }

        // Find or create the fragment
        AvailableFragment fragment =
                (AvailableFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null)
        {
            fragment = new AvailableFragment();
            AppUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }

        // Get resources
        title = getIntent().getStringExtra("_title");
        // A missing or blank "_title" extra falls back to the title_features string.
        if(isBlank(title))
        {
            title = getString(R.string.title_features);
        }
        setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up behaves exactly like back, closing this screen instead of opening a parent activity.
        this.onBackPressed();
        return true;
    }
}
