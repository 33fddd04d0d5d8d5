package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.util.text.AppUtils;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import app.ui.base2.BaseActivity;

import b.b.k.a_2;
import app.util.t;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Activity for showing the discarded entities.
 */
public class DiscardedActivity extends BaseActivity {

    @BindView
    public Toolbar mToolbar;

    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_discarded);
        ButterKnife.a(this);

        b0(mToolbar);
        a_2 actionBar = X();
        if (actionBar != null) {
            actionBar.m(true);
            actionBar.s(true);
            actionBar.q(AppResourceIds.ic_close_black_24dp);
        }

        // A new fragment is only built and added when the lookup on fragment_container returns
        // null; an existing one is reused.
        DiscardedFragment fragment = (DiscardedFragment) S().b(Id.fragment_container);
        if (fragment == null) {
            fragment = new DiscardedFragment();
            t.a(S(), fragment, Id.fragment_container);
        }

        title = getIntent().getStringExtra("_title");
        // A blank "_title" extra falls back to the generic discarded string.
        if (AppUtils.isBlank(title)) {
            title = getString(StringResources.discarded);
        }
        setTitle(title);
    }

    @Override
    public boolean a0() {
        onBackPressed();
        return true;
    }
}
