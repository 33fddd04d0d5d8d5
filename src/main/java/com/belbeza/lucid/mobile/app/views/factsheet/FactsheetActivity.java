/*
 * Shows one entity's fact sheet, opened by a VIEW intent whose data string ends in a path to the
 * entity. onCreate sets up the toolbar, creates the presenter and attaches this activity as its
 * view, and picks a title. It then passes the launch intent to onNewIntent, which therefore needs
 * the presenter and appLinkPrefix already set. onNewIntent looks up the entity id off the main
 * thread and hands the result or error to the presenter. The presenter reaches back through
 * showEntity, which places an EntityFragment in fragment_container. onDestroy detaches the view
 * again.
 */
package com.belbeza.lucid.mobile.app.views.factsheet;

import timber.log.Timber;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.EntityFragment;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;

import com.belbeza.lucid.mobile.app.R;
import app.resources.ResourceConfig;
import app.content.EntityHelper;
import app.ui.base2.BaseActivity;
import app.ui.base2.BasePresenter;
import app.factsheet.FactSheetContract;
import app.factsheet.FactSheetEntityPresenter;
import app.factsheet.FactSheetView;
import app.ui.listeners.ActivityCallbacks;
import app.util.AppUtils;

import java.util.ArrayList;

public class FactsheetActivity
        extends BaseActivity
        implements FactSheetView, ActivityCallbacks
{
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Created in onCreate; it must be a FactSheetEntityPresenter, since onNewIntent casts it to
     * that class and the attach and detach calls cast it to BasePresenter.
     */
    public FactSheetContract presenter;

    /**
     * Only its length is used: that many leading characters are cut from the intent's data string
     * to give the fact sheet path.
     */
    public String appLinkPrefix;

    public String title;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Timber.d("onCreate...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factsheet);
        // Must follow setContentView so that R.id.toolbar exists when mToolbar is bound.
        ButterKnife.bind(this);

        // Prepare the toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_home_black_24dp);
        }

        presenter = new FactSheetEntityPresenter();
        ((BasePresenter) presenter).attachView(this);

        // Get resources
        appLinkPrefix = getString(R.string.app_link_prefix);
        // Default title; an "_title" extra on the launch intent overrides it, and showEntity may
        // later replace it with the entity's label.
        title = AppUtils.getResourceStringByName("title_entity");
        if(getIntent().hasExtra("_title"))
        {
            title = getIntent().getStringExtra("_title");
        }
        getSupportActionBar().setTitle(title);

        // Handle the incoming intent
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Timber.d("onNewIntent...");
        String action = intent.getAction();
        String dataString = intent.getDataString();
        // Only VIEW intents that carry data are handled, so an intent with another action or no
        // data leaves the screen unchanged.
        if(Intent.ACTION_VIEW.equals(action) && dataString != null)
        {
            // The path is whatever follows the prefix length, whether or not the data actually
            // starts with the prefix: with a 10-character prefix and a 25-character data string,
            // the last 15 characters remain. Without a prefix, the cut is made at the last '/',
            // which stays in the path.
            String factSheetPath = dataString.substring(appLinkPrefix != null ?
                    appLinkPrefix.length() :
                    dataString.lastIndexOf('/'));

            FactSheetEntityPresenter entityPresenter = (FactSheetEntityPresenter) presenter;
            Timber.d("getEntityUsingPath: %s", factSheetPath);
            // The id query runs on the io scheduler and its result arrives on the main thread, as
            // the view callbacks need. The subscription is stored in the presenter's disposables
            // rather than in this activity.
            entityPresenter.disposables.add(Observable.fromCallable(() -> FactSheetEntityPresenter.queryEntityIds(factSheetPath))
                    .map(entities -> FactSheetEntityPresenter.requireSingleEntityId(factSheetPath, entities))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entityId -> entityPresenter.onEntityIdLoaded(entityId),
                            error -> entityPresenter.onLoadError(error)));
        }
    }

    @Override
    public void showEntity(int entityId)
    {
        Timber.d("onGetEntity: %d", entityId);

        // A fragment already in the container, such as one restored after rotation, is reused when
        // it is an EntityFragment for the same id.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null)
        {
            fragment = EntityFragment.newInstance(entityId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
        else if(!(fragment instanceof EntityFragment)
                || ((EntityFragment) fragment).itemId != entityId)
        {
            // Replaced when the container holds another kind of fragment, or an EntityFragment for
            // a different id, such as itemId 5 when entityId 7 arrives.
            fragment = EntityFragment.newInstance(entityId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int containerViewId = R.id.fragment_container;
            if(containerViewId == 0)
            {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            transaction.replace(containerViewId, fragment);
            transaction.commit();
        }

        // The title changes to the entity's label only when this option is on and the label has
        // text; otherwise the title from onCreate stays.
        if(ResourceConfig.isEntityNameAsTitle())
        {
            final String label = EntityHelper.getEntityLabel(entityId);
            if(app.input.util.AppUtils.hasText(label))
            {
                getSupportActionBar().setTitle(label);
            }
        }
    }

    @Override
    public void onViewClicked(View view)
    {
        Timber.d("onViewClicked...");
        // Only the why-discarded button is handled; the item id comes from the view's tag under
        // R.id.item_id and reaches the bottom sheet as "_item_id".
        if(view.getId() == R.id.button_why_discarded)
        {
            Bundle args = new Bundle();
            args.putInt("_item_id", AppUtils.getTagInteger(view, R.id.item_id));
            WhyDiscardedFragment bottomSheetDialogFragment = new WhyDiscardedFragment();
            bottomSheetDialogFragment.setArguments(args);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottom_sheet");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            Timber.d("upIntent: %s", upIntent);
            // The parent chain is rebuilt when up would need a new task or when nothing lies below
            // this activity, for example when it was opened straight from a link.
            if(shouldUpRecreateTask(upIntent) || isTaskRoot())
            {
                Timber.d("creating task stack...");

                // Build a task stack of the parent activities.
                ArrayList<Intent> parents = new ArrayList<Intent>();

                Intent parent = upIntent;
                ComponentName target = parent.getComponent();
                if (target == null) {
                    target = parent.resolveActivity(getPackageManager());
                }
                if (target != null) {
                    try {
                        int index = parents.size();
                        // Each parent found is inserted at the same index, so earlier ones are
                        // pushed back and the list ends up ordered from the top ancestor down,
                        // with upIntent appended last.
                        for (Intent p = NavUtils.getParentActivityIntent(this, target); p != null; p = NavUtils
                            .getParentActivityIntent(this, target)) {
                            parents.add(index, p);
                            target = p.getComponent();
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                        throw new IllegalArgumentException(e);
                    }
                }

                parents.add(parent);

                if (parents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
                }

                Intent[] intents = parents.toArray(new Intent[parents.size()]);
                // The first intent clears the current task and starts a new one over home, so the
                // rebuilt stack replaces what was there.
                intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                ContextCompat.startActivities(this, intents, null);
            }
            else
            {
                // The parent is already in this task, so it is enough to go back to it.
                navigateUpTo(upIntent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        ((BasePresenter) presenter).detachView();

        // The view is detached before the superclass teardown, so the presenter no longer holds
        // this activity.
        super.onDestroy();
    }
}
