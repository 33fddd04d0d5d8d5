/*
 * Shows, for one chosen feature at a time, how each entity in a list is scored, as HTML in a
 * WebView. onCreate reads the title, entity ids and feature ids from the intent, and fills a
 * spinner with one label per feature, building group paths where needed. Selecting a spinner item
 * starts a background task for that feature. The task shows a progress dialog, writes one
 * paragraph per entity from numeric or state scores, pushes the page to the WebView on the UI
 * thread, and dismisses the dialog when it finishes or is cancelled. Both id lists are filled in
 * onCreate before the first selection, and the task reads them.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.content.EntityHelper;
import app.ui.base.BaseActivity;
import app.ui.dialog.ProgressDialogFragment;
import app.input.util.AppUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericScore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DifferencesActivity extends BaseActivity {
    private String title;

    private final String tag = DifferencesActivity.class.getSimpleName();
    /**
     * Entity ids in intent order; the task writes one paragraph per id in this order.
     */
    private List<Integer> entityIds;
    /**
     * Feature ids in intent order; a spinner position is used directly as an index into this list,
     * so it must stay aligned with the adapter.
     */
    private List<Integer> featureIds;

    public DifferencesActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_differences);

        this.entityIds = new ArrayList<>();
        this.featureIds = new ArrayList<>();

        // A missing or blank "_title" extra falls back to the default differences string.
        this.title = getIntent().getStringExtra("_title");
        if (AppUtils.isBlank(title)) {
            title = getResources().getString(StringResources.differences);
        }

        // A null or empty extra leaves the list empty rather than failing.
        ArrayList<Integer> extra = getIntent().getIntegerArrayListExtra("_entities");
        if (extra != null && extra.size() > 0) {
            entityIds.addAll(extra);
        }

        extra = getIntent().getIntegerArrayListExtra("_features");
        if (extra != null && extra.size() > 0) {
            featureIds.addAll(extra);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                Layout.differences_spinner_item,
                android.R.id.text1);
        adapter.setDropDownViewResource(Layout.differences_spinner_dropdown);

        // Exactly one label is added per id, including the fallback label on a database error,
        // which keeps the adapter positions equal to the indexes into featureIds.
        for (Integer featureId : featureIds) {
            String featureName;

            try {
                Feature feature = getDatabaseHelper().getFeatureDao().getFeature(featureId);
                // A list name takes precedence; otherwise a positive group id gives a path built
                // from the groups, and anything else uses the bare name.
                if (feature.hasListName()) {
                    featureName = feature.getListName();
                } else if (feature.getGroupId() > 0) {
                    // build the full path by walking up the feature groups
                    StringBuilder builder = new StringBuilder();
                    builder.append(feature.getName());

                    // Prefixes ancestor group names until a group id below 1 or an ancestor with a
                    // list name, whose list name ends the path. For example, "Shape" in group
                    // "Leaf" (group id -1) gives "Leaf > Shape".
                    while (true) {
                        if (feature.getGroupId() <= 0) {
                            break;
                        }

                        // The parent group replaces the current feature, so the next pass tests
                        // the parent's own group id.
                        feature = getDatabaseHelper().getFeatureDao().getFeature(feature.getGroupId());

                        if (feature.hasListName()) {
                            builder.insert(0, feature.getListName().concat(" > "));
                            break;
                        } else {
                            builder.insert(0, feature.getName().concat(" > "));
                        }
                    }

                    featureName = builder.toString();
                } else {
                    featureName = feature.getName();
                }
            } catch (SQLException e) {
                Log.e(tag, "exception: " + e.getMessage(), e);
                featureName = "feature:" + featureId;
            }

            adapter.add(featureName);
        }

        Spinner spinner = findViewById(Id.input_features);
        spinner.setAdapter(adapter);
        // The listener is a static nested class that forwards to onSpinnerItemSelected, which
        // holds the activity only through its field.
        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
        spinner.setEnabled(true);

        WebView webView = findViewById(Id.web_view);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVisibility(View.VISIBLE);
        // Pages are generated locally on every selection, so nothing is served from the WebView
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);

        // Position 0 is selected so that the first feature's differences are prepared once the
        // spinner reports its selection.
        spinner.setSelection(0);
    }

    private void onSpinnerItemSelected(int position, long id) {
        showDifferences(position);
    }

    /**
     * A new task is built for every selection, because an AsyncTask instance can be executed only
     * once; featureId must be set before execute, since onPreExecute already reads it.
     */
    public final void showDifferences(int position) {
        Log.d(tag, "onSpinnerSelection, position: " + position);

        PrepareDifferencesTask task = new PrepareDifferencesTask(this);
        task.featureId = featureIds.get(position);
        task.execute();
    }

    /**
     * Called from doInBackground on a worker thread, so loading is posted to the UI thread, where
     * WebView must be used.
     */
    private void updateWebView(String html) {
        Log.d(tag, "updateWebView...");
        runOnUiThread(() -> {
            WebView webView = findViewById(Id.web_view);
            // With a null base URL, the generated HTML is shown as given and relative links have
            // no base.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button closes this screen; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private final DifferencesActivity activity;

        public SpinnerItemSelectedListener(DifferencesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            activity.onSpinnerItemSelected(position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Runs the lookup for one feature: the progress dialog opens in onPreExecute, HTML is built
     * off the UI thread, and the dialog is closed in onPostExecute or onCancelled.
     */
    private class PrepareDifferencesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Each task has its own lock, so it serializes dialog dismissal only within this task.
         */
        private final Object lock = new Object();

        private Integer featureId;

        private PrepareDifferencesTask(Context context) {

        }

        private void dismissProgressDialog(Boolean result) {
            Log.d(tag, "onResult, result: " + result);

            synchronized (lock) {
                // The dialog is found by the same tag it was shown with in onPreExecute; if it is
                // already gone, nothing is dismissed.
                Fragment dialog = getSupportFragmentManager().findFragmentByTag("_progress_dialog");
                if (dialog != null) {
                    ((ProgressDialogFragment) dialog).dismiss();
                }
            }

            Log.d(tag, "onResult, result: " + result);
        }

        @Override
        protected void onPreExecute() {
            // The status message names the feature being prepared.
            String message = getString(
                    StringResources.differences_status_preparing,
                    EntityHelper.getFeatureName(featureId)
            );

            Timber.d("showProgressDialog: %s", message);

            Bundle args = new Bundle();
            args.putString("_title", getString(StringResources.dialog_please_wait));
            args.putString("_message", message);

            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setArguments(args);
            progressDialog.show(getSupportFragmentManager(), "_progress_dialog");
        }

        @Override
        protected void onCancelled(Boolean result) {
            Log.d(tag, "onCancelled...");
            // Cancellation always reports false, whatever partial result was passed in.
            dismissProgressDialog(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(tag, "onPostExecute...");
            dismissProgressDialog(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(tag, "prepareDifferences, featureId: " + featureId);

            try {
                StringBuffer outputBuffer = new StringBuffer();

                // The feature type is read once per task; type 2 takes the numeric path, and every
                // other value is described as states.
                byte featureType = getDatabaseHelper().getFeatureDao().getFeatureType(featureId);

                for (Integer entityId : entityIds) {
                    outputBuffer.append("<p>");

                    String entityName = getEntityLabel(DifferencesActivity.this, entityId);

                    // The label may carry its own markup from getEntityLabel, so it is appended as
                    // HTML.
                    outputBuffer.append("<span><strong>" + entityName + "</strong>&#58;</span><br/>");

                    String scores;
                    if (featureType == 2) {
                        scores = describeNumericScores(featureId, entityId);
                    } else {
                        scores = describeNormalStates(featureId, entityId);
                    }

                    // An empty description, which the helpers return after an error, leaves the
                    // paragraph with only the entity name.
                    if (AppUtils.hasText(scores)) {
                        outputBuffer.append("<span style='padding-left:1em;'>" + scores + "</span>");
                    }

                    outputBuffer.append("</p>");
                }

                // The html and body tags are added only after every entity paragraph is written,
                // by inserting at the front.
                outputBuffer.insert(0, "<html><body>");
                outputBuffer.append("</body></html>");

                // The page is only pushed after all entities succeed; an exception skips the
                // update, returns false, and leaves the previous page showing.
                updateWebView(outputBuffer.toString());
            } catch (Exception e) {
                Log.e(tag, "Exception: " + e.getMessage(), e);
                return false;
            }

            return true;
        }

        /**
         * Joins one text per usable score, appending units only if at least one real range was
         * written; it returns "(not scored)" when nothing usable exists and "" on any exception.
         */
        private String describeNumericScores(Integer featureId, Integer entityId) {
            StringBuffer descriptionBuffer;
            List<String> descriptions = new ArrayList<>();

            try {
                boolean isScored = false;

                Feature feature = getDatabaseHelper().getFeatureDao().getFeature(featureId);

                List<NumericScore> scores = getDatabaseHelper().getNumericScoreDao().getScores(featureId, entityId);
                for (NumericScore score : scores) {
                    // 1 = range, 4 = uncertain, 8 = by misinterpretation; others are skipped
                    switch (score.getValue()) {
                        case 1:
                            descriptions.add(formatNumericRange(score));
                            isScored = true;
                            break;

                        case 4:
                            descriptions.add("(?)");
                            // Uncertain scores add a marker but leave isScored false, so units are
                            // not attached for "(?)" alone.
                            continue;

                        case 8:
                            descriptions.add(formatNumericRange(score).concat(" (by misinterpretation)"));
                            isScored = true;
                            break;

                        default:
                            continue;
                    }
                }

                // Items are joined with commas, and "or " goes before the last one; for example,
                // three items give "1.0-2.0, (?), or 3.0-4.0", and two give "A, or B".
                if (descriptions.size() > 0) {
                    descriptionBuffer = new StringBuffer();
                    for (int i = 0; i < descriptions.size(); i++) {
                        if (i > 0) {
                            descriptionBuffer.append(", ");
                            if (i+1 >= descriptions.size()) {
                                descriptionBuffer.append("or ");
                            }
                        }

                        descriptionBuffer.append(descriptions.get(i));
                    }

                    if (AppUtils.hasNonBlankText(feature.getUnits())) {
                        if (isScored) {
                            descriptionBuffer.append(" " + feature.getUnits());
                        }
                    }
                } else {
                    // Also reached when scores exist but none has value 1, 4 or 8.
                    return "(not scored)";
                }
            } catch (Exception e) {
                Log.e(tag, "Exception: " + e.getMessage(), e);
                return "";
            }

            return descriptionBuffer.toString();
        }

        /**
         * Shows the normal range with outer limits in brackets only where they differ; for
         * example, outside 1.0, normal 2.0 to 5.0, outside 7.0 gives "(1.0-)2.0-5.0(-7.0)", and
         * equal limits give just "2.0-5.0".
         */
        private String formatNumericRange(NumericScore score) {
            StringBuffer rangeBuffer = new StringBuffer();

            if (Double.compare(score.getOutsideMin(), score.getNormalMin()) != 0) {
                // Double.toString always prints a decimal part, so 2 is shown as "2.0".
                rangeBuffer.append("(" + Double.toString(score.getOutsideMin()) + "-)");
            }
            rangeBuffer.append(Double.toString(score.getNormalMin()));
            rangeBuffer.append("-");
            rangeBuffer.append(Double.toString(score.getNormalMax()));
            if (Double.compare(score.getNormalMax(), score.getOutsideMax()) != 0) {
                rangeBuffer.append("(" + "-" + Double.toString(score.getOutsideMax()) + ")");
            }

            return rangeBuffer.toString();
        }

        /**
         * Builds a readable list of the states scored for one entity, adding a qualifier for rare,
         * uncertain or misinterpreted states.
         */
        private String describeNormalStates(Integer featureId, Integer entityId) {
            StringBuffer descriptionBuffer;
            // Keyed by state id, so a repeated state keeps only its last description, and the
            // output follows ascending state id rather than score order.
            SparseArray<String> descriptions = new SparseArray<>();

            try {
                List<NormalScore> scores = getDatabaseHelper().getNormalScoreDao().getByFeatureIdEntityId(featureId, entityId);
                for (NormalScore score : scores) {
                    int stateId;
                    String description;

                    // 1 = common, 2 = rarely, 4 = uncertain, 8 and 16 = by misinterpretation
                    switch (score.getValue()) {
                        case 1:
                            stateId = score.getStateId();
                            description = EntityHelper.getStateName(score.getStateId());
                            break;

                        case 2:
                            stateId = score.getStateId();
                            description = EntityHelper.getStateName(score.getStateId()) + " (rarely)";
                            break;

                        case 4:
                            stateId = score.getStateId();
                            description = EntityHelper.getStateName(score.getStateId()) + " (?)";
                            break;

                        case 8:
                        case 16:
                            stateId = score.getStateId();
                            description = EntityHelper.getStateName(score.getStateId()) + " (by misinterpretation)";
                            break;

                        default:
                            continue;
                    }

                    // Only scores with a recognized value reach this put; the default case skips
                    // the rest.
                    descriptions.put(stateId, description);
                }

                if (descriptions.size() > 0) {
                    descriptionBuffer = new StringBuffer();
                    // Same joining rule as the numeric path: commas between items and "or " before
                    // the last.
                    for (int i = 0; i < descriptions.size(); i++) {
                        int key = descriptions.keyAt(i);

                        if (i > 0) {
                            descriptionBuffer.append(", ");
                            if (i+1 >= descriptions.size()) {
                                descriptionBuffer.append("or ");
                            }
                        }

                        descriptionBuffer.append(descriptions.get(key));
                    }
                } else {
                    // No recognized score for this entity gives "(not scored)", while an exception
                    // below gives "".
                    return "(not scored)";
                }
            } catch (Exception e) {
                Log.e(tag, "Exception: " + e.getMessage(), e);
                return "";
            }

            return descriptionBuffer.toString();
        }
    }

    /**
     * Builds the entity label shown in bold in each paragraph; ref is used only for the log tag
     * when the lookup fails.
     */
    public static String getEntityLabel(DifferencesActivity ref, int entityId) {
        String entityName;

        try {
            Entity entity = getDatabaseHelper().getEntityDao().getEntity(entityId);

            // With italicised other names enabled, a name with an other name gives, for example,
            // "Name (<i>Other</i>)", as HTML; otherwise EntityHelper chooses the format.
            if (ResourceConfig.isItalicisedOtherNames()) {
                StringBuilder builder = new StringBuilder(entity.getName());
                if (entity.hasOtherName()) {
                    builder.append(" (<i>");
                    builder.append(entity.getOtherName());
                    builder.append("</i>)");
                }

                entityName = builder.toString();
            } else {
                entityName = EntityHelper.formatEntityName(entity);
            }
        } catch (SQLException e) {
            Log.e(ref.tag, "exception: " + e.getMessage(), e);
            // The fallback label "entity:<id>" lets the page still be built when one entity cannot
            // be loaded.
            entityName = "entity:" + entityId;
        }

        return entityName;
    }
}
