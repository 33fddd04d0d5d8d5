/*
 * Shows, in a bottom sheet, why the key discarded one item, as an HTML page built from database
 * lookups and the user's current choices. The callbacks must run in order: onCreate reads the
 * title and item id from the arguments and creates the presenter, onCreateDialog inflates and
 * binds the views and links hiding the sheet to dismissal, and onActivityCreated sets the title
 * and starts the calculation. The presenter answers through onWhyDiscardedLoaded or the error
 * handlers. Both build the page and post a ShowDiscardedHtmlTask to the UI thread. itemId is
 * shared state: it names the entity in the text and selects its scores in every lookup.
 */
package com.belbeza.lucid.mobile.app.views.why_discarded;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.api.Logger;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.content.ItalicFormatter;
import app.ui.listeners.ActivityCallbacks;
import app.util.AppUtils;
import app.brarerio.ui.ShowDiscardedHtmlTask;
import app.brarerio.ui.WhyDiscardedCallbacks;
import app.brarerio.ui.WhyDiscardedPresenter;
import app.brarerio.ui.WhyDiscardedView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.BaseItem;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.Score;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WhyDiscardedFragment extends BottomSheetDialogFragment implements WhyDiscardedView, ActivityCallbacks {

    /**
     * WhyDiscardedFragment_ViewBinding fills these four fields during ButterKnife.bind in
     * onCreateDialog, so they are null before that call.
     */
    @BindView(Id.close_button)
    public ImageButton closeButton;
    @BindView(Id.title)
    public TextView title;
    @BindView(Id.web_view)
    public WebView webView;
    @BindView(Id.progress)
    public ProgressBar progressBar;
    /**
     * Created in onCreate, attached to this view in onCreateDialog and onActivityCreated, and
     * detached in onDestroy.
     */
    public WhyDiscardedCallbacks presenter;

    /**
     * Taken from the sheet's container in onCreateDialog. Its callback turns a hidden sheet into a
     * dismissal.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    /** The title text. */
    public String titleText;
    /** The item id. */
    public int itemId;

    /**
    * Creates the bottom sheet dialog.
    * @see BottomSheetDialogFragment#onCreateDialog(Bundle)
    */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment lifecycle calls onCreate first, so the presenter already exists here. Views
        // are bound to the inflated layout before the presenter attaches.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());

        // The layout is inflated without a parent and only gets one through setContentView, so
        // getParent below must come after that call.
        View view = View.inflate(getContext(), Layout.fragment_why_discarded_dialog, null);
        ButterKnife.bind(this, view);

        this.presenter.attachView(this);
        dialog.setContentView(view);

        // noinspection ConstantConditions
        bottomSheetBehavior = BottomSheetBehavior.from(((View) view.getParent()));

        // Handle dismissals from outside view
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Drag progress is ignored. Only the final state matters for dismissal.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}

            // Only STATE_HIDDEN is acted on. A sheet that is swiped or hidden away also dismisses
            // the fragment, so the dialog never stays open with no visible sheet.
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // Every state change is logged, not only the hidden state that triggers dismissal.
                Logger.log.info("onStateChanged: %d", newState);
                // If externally set, dismiss
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

        });

        return dialog;
    }

    /**
     * Fragment host activity created.
     * @see BottomSheetDialogFragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views were bound in onCreateDialog, which runs before this callback, so title is not
        // null here.
        this.title.setText(this.titleText);

        this.presenter.attachView(this);

        // The calculation takes the item id from the arguments, which is -1 when none was
        // supplied.
        this.presenter.calculate(this.itemId);
    }

    /**
     * Fragment initialisation.
     * @see BottomSheetDialogFragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new WhyDiscardedPresenter();

        // get provided arguments
        Bundle arguments = this.getArguments();
        // noinspection ConstantConditions
        this.titleText = arguments.getString("_title");
        // A missing or blank "_title" falls back to the localised default title, so titleText is
        // never blank afterwards.
        if (app.input.util.AppUtils.isBlank(this.titleText)) {
            this.titleText = getString(StringResources.title_why_discarded);
        }
        // The bundle keys "_title" and "_item_id" must match the ones the caller uses, or the
        // defaults apply silently.
        this.itemId = arguments.getInt("_item_id", -1);
    }

    /**
     * Reached through the binding's debounced click listener. The id check means only the close
     * button dismisses the sheet.
     */
    @Override
    @OnClick(Id.close_button)
    public void onViewClicked(View view) {
        Logger.log.info("onViewClicked...");
        if (view.getId() == Id.close_button) {
            this.dismiss();
        }
    }

    /**
     * Handler for the why-discarded result: builds and shows the HTML.
     * @see WhyDiscardedView#onWhyDiscardedLoaded(List, List)
     */
    @Override
    public void onWhyDiscardedLoaded(List<Integer> featureIds, List<Integer> taxaIds) {
        // This builds a complete HTML page. The stylesheet links are relative, so they resolve
        // against the web view's base location. "&#58;" below is the HTML entity for a colon.
        StringBuffer htmlBuffer = new StringBuffer();
        // The same head and container markup is repeated in showErrorWithThrowable, so a style
        // change must be made in both places.
        htmlBuffer.append("<html><head xmlns:local=\"urn:local\">");
        htmlBuffer.append("<link href=\"assets/css/bootstrap.min.css\" rel=\"stylesheet\">");
        htmlBuffer.append("<link href=\"assets/css/template.css\" rel=\"stylesheet\">");
        htmlBuffer.append("</head>");
        htmlBuffer.append("<body><div class=\"container-fluid\">");

        // The name is inserted as markup, which is why getTaxonName may hand back HTML from
        // Html.toHtml when italicised names are on.
        String entityName = getTaxonName(this.itemId);
        entityName = "<strong>".concat(entityName).concat("</strong>");

        // any discarded features?
        if (AppUtils.isNotEmpty(featureIds)) {
            htmlBuffer.append("<p class=\"mt-3\">");
            // The bold entity name is passed as a format argument to the localised "because"
            // sentence.
            htmlBuffer.append(getString(StringResources.why_discarded_because, entityName));
            htmlBuffer.append("</p>");

            // iterate discarded features
            for (Integer id : featureIds) {
                int featureId = id;
                htmlBuffer.append("<p>");

                // If a lookup fails, the feature still produces an empty paragraph, and the rest
                // of the list continues.
                try {
                    Feature feature = getDatabaseHelper().getFeatureDao().getFeature(featureId);
                    // The label may include the feature's group path, for example "Plants > Flower
                    // > Colour".
                    String featureLabel = getFeatureLabel(feature);
                    featureLabel = "<strong>".concat(featureLabel).concat("</strong>");

                    // prepare feature info
                    StringBuilder detailsBuilder = new StringBuilder();
                    detailsBuilder.append("<span>");
                    detailsBuilder.append(featureLabel);
                    detailsBuilder.append("&#58;</span>");
                    detailsBuilder.append("<br/>");
                    detailsBuilder.append("<span style='padding-left:1em;'>");
                    // The "you chose" line describes the user's current input, which is read from
                    // the key selector and not from the item's scores.
                    detailsBuilder.append(getString(StringResources.why_discarded_you_chose));
                    detailsBuilder.append("&#58;&nbsp;");
                    // Type 1 features are described through states and type 2 through numeric
                    // values. Any other type leaves both lines with only their labels.
                    if (1 == feature.getFeatureType()) {
                        String score = describeSelectedStates(featureId);
                        detailsBuilder.append(score);
                    } else if (2 == feature.getFeatureType()) {
                        String input = describeNumericInput(feature);
                        detailsBuilder.append(input);
                    }
                    detailsBuilder.append("</span><br/>");
                    detailsBuilder.append("<span style='padding-left:1em;'>");
                    // The "key says" line describes what the database records for this item, to
                    // set against the user's choice above.
                    detailsBuilder.append(getString(StringResources.why_discarded_key_says));
                    detailsBuilder.append("&#58;&nbsp;");
                    if (1 == feature.getFeatureType()) {
                        String score = describeKeyScores(featureId);
                        detailsBuilder.append(score);
                    } else if (2 == feature.getFeatureType()) {
                        String score = describeNumericScores(feature);
                        detailsBuilder.append(score);
                    }
                    detailsBuilder.append("</span><br/>");
                    String details = detailsBuilder.toString();

                    // The details are appended only once they are complete. If an exception occurs
                    // midway, none of this feature's partial text appears.
                    htmlBuffer.append(details);

                } catch (SQLException ex) {
                }
                // The closing tag is outside the try, so each opened paragraph is closed even when
                // the lookup fails.
                htmlBuffer.append("</p>");
            }
        }

        htmlBuffer.append("</div></body>").append("</html>");

        // The HTML is built on whatever thread the presenter calls from. Only displaying it is
        // posted to the UI thread.
        String html = htmlBuffer.toString();

        // perform final update tasks
        this.getActivity().runOnUiThread(new ShowDiscardedHtmlTask(this, html));
    }

    /**
     * Handler for an error in the why-discarded calculation.
     * @see WhyDiscardedView#showError(String)
     */
    @Override
    public void showError(String error) {
        // The new Exception is passed only so the log carries a stack trace.
        showErrorWithThrowable(error, new Exception());
    }

    /**
     * Handler for an error in the why-discarded calculation.
     * @see WhyDiscardedView#showErrorWithThrowable(String, Throwable)
     */
    @Override
    public void showErrorWithThrowable(String error, Throwable throwable) {
        // The throwable goes to the log with its stack trace. The shown page gets a fixed
        // localised message.
        Logger.log.error(throwable, "onError: %s", error);

        // Used without bold tags, unlike the loaded page. It still carries italic markup when
        // italicised names are on.
        String entityName = getTaxonName(this.itemId);

        StringBuffer htmlBuffer = new StringBuffer();
        htmlBuffer.append("<html><head xmlns:local=\"urn:local\">");
        htmlBuffer.append("<link href=\"assets/css/bootstrap.min.css\" rel=\"stylesheet\">");
        htmlBuffer.append("<link href=\"assets/css/template.css\" rel=\"stylesheet\">");
        htmlBuffer.append("</head>");
        htmlBuffer.append("<body><div class=\"container-fluid\">");

        htmlBuffer.append("<p class=\"mt-3\">");
        // The shown message is always the localised calculation error naming the item. The
        // incoming error text is only logged.
        error = getString(StringResources.why_discarded_error_calculating, entityName);
        htmlBuffer.append(error);
        htmlBuffer.append("</p></div></body>").append("</html>");

        String html = htmlBuffer.toString();

        // perform final update tasks
        this.getActivity().runOnUiThread(new ShowDiscardedHtmlTask(this, html));
    }

    /**
     * Handler for Loading.
     * @see WhyDiscardedView#showLoading(boolean)
     */
    @Override
    public void showLoading(boolean loading) {
        Logger.log.info("showLoading: %b", loading);
    }

    /**
     * Static, and called on every lookup, so no reference to the helper is kept between calls.
     */
    public static DatabaseHelper getDatabaseHelper() {
        return KeysApplication.getInstance().getDatabase();
    }

    /**
     * Returns HTML when italicised names are on, and plain text otherwise. A database failure
     * yields "entity:<id>".
     */
    public final String getTaxonName(int taxonId) {
        try {
            // Looks up the entity for the given id. Both the display name and the fallback use
            // this same id.
            BaseItem taxon = getDatabaseHelper().getEntityDao().getEntity(taxonId);
            String taxonName;
            if (ResourceConfig.isItalicisedNames()) {
                // The name is turned into a Spanned with italic spans and then back into HTML, so
                // the result contains markup, not plain text.
                taxonName = Html.toHtml(ItalicFormatter.italiciseToSpanned(taxon.getName()));
            } else {
                taxonName = taxon.getName();
            }
            return taxonName;
        } catch (SQLException ex) {
            Logger.log.error(ex, "exception: %s", ex.getMessage());
        }
        // Reached only after a logged SQLException. The id keeps the text identifiable, for
        // example "entity:42".
        return "entity:" + taxonId;
    }

    /**
     * Walks up the group chain and prefixes each ancestor's name. It stops at the first ancestor
     * that has a list name, or when the group id is -1. Example: feature "Colour" in group
     * "Flower", which sits in a group listed as "Plants", gives "Plants > Flower > Colour". A
     * feature with its own list name uses that name alone.
     */
    public final String getFeatureLabel(Feature feature) {
        // Captured before the loop reassigns feature to its ancestors, so the fallback names the
        // original feature and not the last group reached.
        final int featureId = feature.getId();
        try {
            String label;
            if (feature.hasListName()) {
                label = feature.getListName();
            } else {
                // A group id of 0 or less skips the walk and gives the bare feature name.
                if (feature.getGroupId() > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(feature.getName());
                    // use group name(s)
                    while (feature.getGroupId() != -1) {
                        // From here on, feature refers to the ancestor just loaded. Its own group
                        // id decides whether the walk continues.
                        feature = getDatabaseHelper().getFeatureDao().getFeature(feature.getGroupId());
                        label = (feature.hasListName() ? feature.getListName() : feature.getName());
                        if (feature.hasListName()) {
                            // An ancestor with a list name is the last prefix added, because the
                            // loop breaks right after it.
                            builder.insert(0, label.concat(" > "));
                            break;
                        } else {
                            builder.insert(0, label.concat(" > "));
                            // NB: keep looping
                        }

                    }
                    // The builder now holds the prefixes in root-first order, since each one was
                    // inserted at the front.
                    label = builder.toString();
                } else {
                    label = feature.getName();
                }
            }
            return label;
        } catch (SQLException ex) {
            Logger.log.error(ex, "exception: %s", ex.getMessage());
        }
        return "feature:" + featureId;
    }

    /**
     * A database failure yields "state:<id>" rather than an exception.
     */
    public final String getState(int stateId) {
        try {
            return getDatabaseHelper().getStateDao().getStateName(stateId);
        } catch (SQLException ex) {
            return "state:" + stateId;
        }
    }

    /**
     * Lists the states this item is scored with for the feature. A missing score, or a value of 0
     * or 32, is left out. Values 2, 8, 16 and 4 get a suffix, and any other value shows the bare
     * state name.
     */
    public final String describeKeyScores(int featureId) {
        List<String> scores = new ArrayList<>();
        // Read once per call. It decides whether the last pair of states is joined with " and "
        // (mode 1) or " or ".
        int matchMode = KeysApplication.getInstance().getKeySelector().matchingType;

        try {
            List<Integer> stateIds = getDatabaseHelper().getStateDao().getStateIdsForFeature(featureId);
            for (Integer id : stateIds) {
                int stateId = id;
                // The score links this state to the discarded item. A null result means the item
                // has no score for that state, and the state is skipped.
                Score score = getDatabaseHelper().getNormalScoreDao().getByStateId(stateId, this.itemId);
                if ((score != null) && (score.getValue() != 0) && (score.getValue() != 32)) {
                    String state = getState(stateId);
                    String modifier = null;
                    // Example: value 2 on state "red" gives "red (rarely)", and value 4 gives "red
                    // (?)". A value without a case, such as 1, leaves modifier null.
                    switch (score.getValue()) {

                        case 2: {
                            modifier = "(rarely)";
                        }
                        break;

                        case 8:
                        case 16: {
                            modifier = "(by misinterpretation)";
                        }
                        break;

                        case 4: {
                            modifier = "(?)";
                        }
                        break;
                    }
                    // A null modifier adds no suffix, so the bare state name is kept.
                    if (app.input.util.AppUtils.hasText(modifier)) {
                        state = state.concat(" " + modifier);
                    }
                    // If a later query throws, the states gathered so far are still used, because
                    // the catch block only leaves the loop.
                    scores.add(state);
                }
            }

        } catch (SQLException ex) {
        }

        String scoreString;
        // No listed states, or a failed query, gives "Not scored".
        if (AppUtils.isNullOrEmpty(scores)) {
            scoreString = "Not scored";
        } else {
            StringBuffer stateBuffer = new StringBuffer();
            for (int ii = 0; ii < scores.size(); ii++) {
                String state = scores.get(ii);
                if (stateBuffer.length() > 0) {
                    // Items are joined by commas, and the last one by " and " when matchMode is 1,
                    // otherwise by " or ". Example: [red, blue, green] gives "red, blue and
                    // green"; a single state gives "red".
                    stateBuffer.append((ii + 1) == scores.size() ? ((1 == matchMode) ? " and " : " or ") : ", ");
                }
                stateBuffer.append(state);
            }
            scoreString = stateBuffer.toString();
        }
        return scoreString;
    }

    /**
     * Lists the states the user has selected for the feature, joined the same way as
     * describeKeyScores. With none selected, the result is "Not selected".
     */
    public final String describeSelectedStates(int featureId) {
        List<String> scores = new ArrayList<>();
        int matchMode = KeysApplication.getInstance().getKeySelector().matchingType;

        try {
            List<Integer> stateIds = getDatabaseHelper().getStateDao().getStateIdsForFeature(featureId);
            for (Integer id : stateIds) {
                int stateId = id;
                // Selection comes from the key selector's in-memory state. The database only
                // supplies the feature's state ids and names.
                boolean selected = KeysApplication.getInstance().getKeySelector().isStateSelected(stateId);
                if (selected) {
                    String state = getState(stateId);
                    scores.add(state);
                }
            }

        } catch (SQLException ex) {
        }

        String scoreString;
        // The fallback text here is "Not selected", where describeKeyScores uses "Not scored". A
        // failed state query also ends here when nothing was collected.
        if (AppUtils.isNullOrEmpty(scores)) {
            scoreString = "Not selected";
        } else {
            StringBuffer stateBuffer = new StringBuffer();
            for (int ii = 0; ii < scores.size(); ii++) {
                String state = scores.get(ii);
                if (stateBuffer.length() > 0) {
                    // Same joining rule as describeKeyScores. Example: selected [small, large]
                    // with matchMode 1 gives "small and large".
                    stateBuffer.append((ii + 1) == scores.size() ? ((1 == matchMode) ? " and " : " or ") : ", ");
                }
                stateBuffer.append(state);
            }
            scoreString = stateBuffer.toString();
        }
        return scoreString;
    }

    /**
     * Units are appended after a space only when present. Having no numeric input gives "Not
     * selected".
     */
    public final String describeNumericInput(Feature feature) {
        String inputString;
        // A null holder means the user has given no value for this feature.
        NumericInputHolder value = KeysApplication.getInstance().getKeySelector().getFeatureInput(feature.getId());
        if (value != null) {
            // The holder's own toString decides how the entered value or range appears.
            inputString = value.toString();
            if (app.input.util.AppUtils.hasText(feature.getUnits())) {
                String units = new StringBuilder(" ").append(feature.getUnits()).toString();
                inputString = inputString.concat(units);
            }

        } else {
            inputString = "Not selected";
        }
        return inputString;
    }

    /**
     * Only score values 1, 8 and 4 produce text, and other values are dropped. The last item is
     * always joined with " or ", whatever the matchMode, and units are added once at the end.
     * Example: ranges "2.0-5.0" and "3.0-4.0 (by misinterpretation)" with units "mm" give "2.0-5.0
     * or 3.0-4.0 (by misinterpretation) mm".
     */
    public final String describeNumericScores(Feature feature) {
        List<String> scores = new ArrayList<>();

        try {
            // Scores are fetched for this feature and the current itemId. There may be several
            // ranges.
            List<NumericScore> numericScores = getDatabaseHelper().getNumericScoreDao().getScores(feature.getId(), this.itemId);
            for (NumericScore numericScore : numericScores) {
                String score = null;
                // Example: value 1 gives "2.0-5.0", value 8 gives "2.0-5.0 (by
                // misinterpretation)", and value 4 gives only "(?)" with no range.
                switch (numericScore.getValue()) {

                    case 1: {
                        score = formatScoreRange(numericScore);
                    }
                    break;
                    case 8: {
                        score = formatScoreRange(numericScore);
                        score = score.concat(" (by misinterpretation)");
                    }
                    break;

                    case 4: {
                        // The uncertain case shows no range, although units are still appended
                        // after it at the end.
                        score ="(?)";
                    }
                    break;
                }
                if (score != null) {
                    scores.add(score);
                }
            }

        } catch (SQLException ex) {
        }

        String scoreString;
        if (AppUtils.isNullOrEmpty(scores)) {
            scoreString = "Not scored";
        } else {
            StringBuffer stateBuffer = new StringBuffer();
            for (int ii = 0; ii < scores.size(); ii++) {
                String state = scores.get(ii);
                if (stateBuffer.length() > 0) {
                    stateBuffer.append((ii + 1) == scores.size() ? " or " : ", ");
                }
                stateBuffer.append(state);
            }
            // Unlike describeNumericInput, this test uses hasNonBlankText, so the units are
            // checked for non-blank content.
            if (app.input.util.AppUtils.hasNonBlankText(feature.getUnits())) {
                String units = new StringBuilder(" ").append(feature.getUnits()).toString();
                stateBuffer.append(units);
            }
            scoreString = stateBuffer.toString();
        }
        return scoreString;
    }

    /**
     * Outer bounds are shown only where they differ from the normal ones. Example: outside 1.0 to
     * 7.0 and normal 2.0 to 5.0 give "(1.0-)2.0-5.0(-7.0)", while equal bounds give "2.0-5.0".
     * Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0.
     */
    public final String formatScoreRange(NumericScore score) {
        StringBuffer typicalBuffer = new StringBuffer();
        // Only the lower outside bound is tested against the normal minimum. Example: 1.0 vs 2.0
        // gives the prefix "(1.0-)".
        if (Double.compare(score.getOutsideMin(), score.getNormalMin()) != 0) {
            String min = new StringBuilder("(").append(Double.toString(score.getOutsideMin())).append("-)").toString();
            typicalBuffer.append(min);
        }
        // Double.toString always shows a decimal part, so 2 is written as "2.0".
        typicalBuffer.append(Double.toString(score.getNormalMin()));
        typicalBuffer.append("-");
        typicalBuffer.append(Double.toString(score.getNormalMax()));
        // The upper test is separate, so a range can show only one outer bound, for example
        // "2.0-5.0(-7.0)".
        if (Double.compare(score.getNormalMax(), score.getOutsideMax()) != 0) {
            String max = new StringBuilder("(-").append(Double.toString(score.getOutsideMax())).append(")").toString();
            typicalBuffer.append(max);
        }
        return typicalBuffer.toString();
    }

    /**
     * Fragment destruction.
     * @see BottomSheetDialogFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The view is detached before destruction, so later presenter results are not delivered to
        // this fragment.
        this.presenter.detachView();
        super.onDestroy();
    }
}
