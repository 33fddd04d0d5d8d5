/*
 * Lists the entities that currently match the key selector, each with a checkbox, and on a
 * calculate press works out on a background task which features differ between the chosen
 * entities. Row clicks keep a set of selected entity ids up to date. The button label, the
 * minimum-count check and the task all read that set. The task shows a progress dialog and asks
 * the key selector for the differences. It then dismisses the dialog and either starts
 * DifferencesActivity with the sorted entity ids and the feature ids, or shows an error dialog. An
 * optional help prompt can appear on start, and its "don't show again" answer is saved in
 * preferences.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belbeza.lucid.mobile.core.model.Entity;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.listener.DialogResultListener;
import app.content.ItalicFormatter;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.ui.base.BaseActivity;
import app.ui.dialog.ErrorDialogFragment;
import app.ui.dialog.ProgressDialogFragment;
import app.ui.dialog.PromptDialogFragment;
import app.input.util.AppUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class DifferencesListActivity extends BaseActivity implements DialogResultListener
{
    public final String tag = DifferencesListActivity.class.getSimpleName();
    public ListView listView;
    public Button calculateButton;
    public DifferenceAdapter adapter;
    /**
     * Ids of the checked rows, kept in step with the list's checked positions by updateSelection.
     * While fewer than two are held, all matching entities are compared instead.
     */
    public Set<Integer> selectedIds;
    public CharSequence title;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_differences_list);

        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing or blank "_title" falls back to the differences string.
        title = getIntent().getExtras().getString("_title");
        if (AppUtils.isBlank(title))
            title = getResources().getString(StringResources.differences);

        // create the adapter
        adapter = new DifferenceAdapter(this);
        Set<Integer> entityIds = getKeySelector().getMatchingEntityIds();
        List<Entity> entities = null;
        // If loading fails, entities stays null and the adapter's getCount reports zero rows for
        // null, so the empty view is shown.
        try
        {
            entities = getDatabaseHelper().getEntityDao().getEntities(entityIds, (byte) 0);
        }
        catch (SQLException exception)
        {
            // the list stays empty
        }
        adapter.entities = entities;

        // set the adapter for the list view
        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // Multiple choice mode makes the list track a checked state for each row, which
        // updateSelection reads back on every click.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return DifferencesListActivity.dispatchItemLongClick(DifferencesListActivity.this, parent, view, position, id);}});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DifferencesListActivity.dispatchItemClick(DifferencesListActivity.this, parent, view, position, id);}});

        // get the button and attach the click listener
        calculateButton = findViewById(Id.calculate_button);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DifferencesListActivity.onCalculateClick(DifferencesListActivity.this, view);}});

        // create the set to keep track of checked item ids
        selectedIds = new HashSet<Integer>();

        // turn on function of the toolbar back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);

        // Check if the help message was requested on start.
        boolean helpOnStart = getIntent().getBooleanExtra("_help_on_start", false);
        // The flag is removed before prompting so later reads of this intent no longer request the
        // prompt. The prompt also needs the feature flag on and the user not to have hidden it
        // before.
        if (helpOnStart)
        {
            getIntent().removeExtra("_help_on_start");

            // Show message, if it's enabled in resources and not hidden
            if (ResourceConfig.getBoolean(FeatureIds.show_differences_message) &&
                    ! AppPreferences.getInstance().getPreferences().getBoolean("hide_differences_message", false))
            {
                promptHelpOnStart();
            }
        }
    }

    /**
     * Builds a non-cancelable prompt with a "don't show again" checkbox. Request code 1007 is what
     * onDialogResult matches to recognise this prompt's answer.
     */
    private void promptHelpOnStart()
    {
        Bundle args = new Bundle();
        args.putInt("_request_code", 1007);
        args.putString("_title", getString(StringResources.differences));
        args.putString("_message", getString(StringResources.confirm_differences_message));
        args.putString("_message_2", getString(StringResources.confirm_differences_message_2));
        args.putString("_positive_text", getString(StringResources.button_ok));
        args.putString("_checkbox", getString(StringResources.dialog_checkbox_dont_show_again));
        args.putBoolean("_cancelable", false);

        PromptDialogFragment promptDialog = new PromptDialogFragment();
        promptDialog.setArguments(args);
        promptDialog.show(getSupportFragmentManager(), "_prompt_dialog");
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Serializable data)
    {
        Timber.d("onDialogResult, requestCode: %d, resultCode: %d", requestCode, resultCode);

        // Check for the result of the help prompt
        if (requestCode == 1007 && resultCode == Activity.RESULT_OK)
        {
            // The answer is parsed from data's string form: "true" in any letter case gives true,
            // anything else or null gives false. commit() writes the preference synchronously.
            boolean hideFutureMessages = data != null ? Boolean.valueOf(data.toString()) : false;
            if (hideFutureMessages)
            {
                SharedPreferences.Editor prefs = AppPreferences.getInstance().getPreferences().edit();
                prefs.putBoolean("hide_differences_message", true);
                prefs.commit();
            }
        }
    }

    /** OnCalculateClick */
    public static void onCalculateClick(DifferencesListActivity activity, View view)
    {
        if (view.getId() == Id.calculate_button)
        {
            Log.d(activity.tag, "calculate differences...");

            // The error appears only when fewer than two rows are checked and the list itself
            // holds fewer than two entities. For example, with one row checked out of five, the
            // check passes and getSelectedEntityIds falls back to all five matching ids.
            if (activity.selectedIds.size() < 2 && activity.adapter.getCount() < 2)
            {
                activity.showError(activity.getString(StringResources.differences_error_minimum));
                return;
            }

            // DifferenceTask is an inner class, so it is created through the activity instance it
            // reports back to.
            DifferenceTask task = activity.new DifferenceTask(activity);
            task.entityIds = activity.getSelectedEntityIds();
            task.execute();
        }
    }

    /** dispatchItemLongClick */
    public static boolean dispatchItemLongClick(DifferencesListActivity activity, AdapterView<?> parent, View view, int position, long id)
    {
        return activity.handleItemLongClick(position, id);
    }

    /** dispatchItemClick */
    public static void dispatchItemClick(DifferencesListActivity activity, AdapterView<?> parent, View view, int position, long id)
    {
        activity.updateSelection(position, id);
    }

    public final boolean handleItemLongClick(int position, long id)
    {
        Log.d(tag, "onListItemClick, position: " + position + ", id: " + id);
        return true;
    }

    public final void updateSelection(int position, long id)
    {
        Log.d(tag, "onListItemClick, position: " + position + ", id: " + id);

        // get the entity id that was clicked on
        Long entityId = adapter.getItemId(position);

        // check if the item was checked of unchecked
        boolean itemChecked = listView.getCheckedItemPositions().get(position);

        // add or remove the entity id from the set of selected entities
        if (itemChecked)
            selectedIds.add(entityId.intValue());
        else
            selectedIds.remove(entityId.intValue());

        // update the text on the button
        updateButtonText();
    }

    private void updateButtonText()
    {
        int count = selectedIds.size();
        Log.d(tag, "updateButtonText, count: " + count);

        // The count appears only for a partial selection of at least two. With 3 of 10 checked the
        // label shows 3, while 0, 1 or all 10 checked give the plain label, since in those cases
        // all matching entities are compared.
        if (count > 1 && count < adapter.getCount())
            calculateButton.setText(getString(StringResources.differences_calculate_count, count));
        else
            calculateButton.setText(StringResources.differences_calculate);
    }

    public final void showError(String message)
    {
        Timber.d("showError: %s", message);
        Bundle args = new Bundle();
        args.putString("_title", getString(StringResources.differences));
        args.putString("_message", message);
        args.putString("_positive_text", getString(StringResources.button_ok));

        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        errorDialog.setArguments(args);
        errorDialog.show(getSupportFragmentManager(), "_error_dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final Set<Integer> getSelectedEntityIds()
    {
        // With two or more checked rows a new set holding them is returned, so the task does not
        // hold the live selection. Otherwise all ids matching the key selector are used.
        return selectedIds.size() >= 2 ? new HashSet<>(selectedIds) : getKeySelector().getMatchingEntityIds();
    }

    /**
     * onPreExecute runs on the UI thread and shows a progress dialog. doInBackground fills
     * features on a worker thread. onPostExecute or onCancelled then hands the outcome to
     * deliverResult on the UI thread.
     */
    public class DifferenceTask extends AsyncTask<Void, Void, Boolean>
    {
        public final Object lock = new Object();
        public Set<Integer> entityIds;
        public List<Integer> features;

        /**
         * The context argument is ignored. entityIds must be assigned before execute() is called.
         */
        public DifferenceTask(Context context) {}

        @Override
        public void onPreExecute() {
            String message = getString(StringResources.differences_status_calculating);
            Timber.d("showProgressDialog: %s", message);
            Bundle args = new Bundle();
            args.putString("_title", getString(StringResources.dialog_please_wait));
            args.putString("_message", message);

            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setArguments(args);
            // The tag "_progress_dialog" is how deliverResult finds this dialog again to dismiss
            // it.
            progressDialog.show(getSupportFragmentManager(), "_progress_dialog");
        }

        @Override
        public Boolean doInBackground(Void... unused)
        {
            try
            {
                // Any exception makes the task report false, which leads to the generic
                // calculation error dialog.
                features = KeysApplication.getInstance().getKeySelector().getDifferences(entityIds);
            }
            catch (Exception exception)
            {
                Log.e(tag, "Exception: " + exception.getMessage(), exception);
                return false;
            }

            return true;
        }

        /*
         (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Boolean result)
        {
            Log.d(tag, "onPostExecute...");
            deliverResult(result, features);
        }

        /*
         (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled(java.lang.Object)
         */
        @Override
        public void onCancelled(Boolean result)
        {
            Log.d(tag, "onCancelled...");
            // Cancellation is reported as a failure, so the user sees the generic calculation
            // error.
            deliverResult(false, null);
        }

        /**
         * Dismisses the progress dialog and shows the differences or an error.
         *
         * @param result
         * @param features
         */
        public final void deliverResult(Boolean result, List<Integer> features) {
            Timber.d("onResult: %b", result);

            // This is the default error. It is replaced by the no-differences message when the
            // call succeeded but returned an empty list.
            int errorResId = StringResources.differences_error_calculating;

            synchronized (lock)
            {
                ProgressDialogFragment dialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("_progress_dialog");
                // The dialog can be absent from the fragment manager, so dismissal is skipped in
                // that case.
                if (dialog != null)
                    dialog.dismiss();
            }

            Log.d(tag, "onDifferences, result: " + result);
            if (result)
            {
                // check for empty differences array
                if (features.size() == 0)
                    errorResId = StringResources.differences_error_nodiffs;

                // launch the DifferencesActivity
                else
                {
                    // added entity ids to the intent
                    List<Integer> sortedIds = new ArrayList<Integer>();
                    // Entity ids are read again through getSelectedEntityIds and sorted ascending
                    // before being passed on.
                    sortedIds.addAll(getSelectedEntityIds());
                    Collections.sort(sortedIds);
                    Log.d(tag, "entities: " + sortedIds);

                    // added feature ids to the intent
                    List<Integer> sortedFeatures = new ArrayList<Integer>();
                    // Features keep the order returned by getDifferences.
                    sortedFeatures.addAll(features);
                    Log.d(tag, "features: " + sortedFeatures);

                    // attach the features the intent
                    Intent intent = new Intent(DifferencesListActivity.this, DifferencesActivity.class);
                    intent.putExtra("_title", getString(StringResources.differences));
                    // Both lists are built as ArrayList, which the cast to the type
                    // putIntegerArrayListExtra expects relies on.
                    intent.putIntegerArrayListExtra("_entities", (ArrayList<Integer>) sortedIds);
                    intent.putIntegerArrayListExtra("_features", (ArrayList<Integer>) sortedFeatures);

                    // start the activity
                    startActivity(intent);
                    // Returning here skips the error dialog at the end of the method.
                    return;
                }
            }

            showError(getString(errorResId));
        }
    }

    /**
     * Supplies one row per loaded entity and uses the entity's id as the row's item id.
     */
    public class DifferenceAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;
        public List<Entity> entities;

        /**
         * <p>
         * DifferenceAdapter.
         * </p>
         *
         * @param context a {@link android.content.Context} object.
         */
        public DifferenceAdapter(Context context)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /** {@inheritDoc} */
        @Override
        public int getCount()
        {
            return (entities != null ? entities.size() : 0);
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(int position)
        {
            // Out-of-range positions give null instead of throwing.
            return ((position < 0 || position >= getCount()) ? null : entities.get(position));
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(int position)
        {
            return ((position < 0 || position >= getCount()) ? 0 : entities.get(position).getId());
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // A recycled row view is reused when offered. Otherwise a new row is inflated without
            // attaching it to the parent.
            if (view == null)
                view = inflater.inflate(Layout.differences_list_row, parent, false);

            // get the current entity from the entities list
            Entity entity = entities.get(position);

            // get handles to all the views
            TextView nameView = view.findViewById(Id.item_name);
            TextView otherNameView = view.findViewById(Id.other_name);

            // set the item name text
            nameView.setText(ResourceConfig.isItalicisedNames() ? ItalicFormatter.italiciseToSpanned(entity.getName()) : entity.getName());

            // set the other name text or hide the text view based on the entity
            boolean hasOtherName = AppUtils.hasNonBlankText(entity.getOtherName());
            if (hasOtherName)
            {
                String otherName = entity.getOtherName();
                otherNameView.setText(ResourceConfig.isItalicisedOtherNames() ? ItalicFormatter.italiciseToSpanned(otherName) : otherName);
            }

            // Visibility is set on every bind, because a recycled row may still carry the previous
            // entity's visibility.
            otherNameView.setVisibility(hasOtherName ? View.VISIBLE : View.GONE);

            return view;
        }
    }
}
