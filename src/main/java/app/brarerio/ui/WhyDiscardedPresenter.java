/*
 * Runs, off the main thread, a check of every selected feature against one entity's scores, and
 * sorts the features into a discarded list and, in mode 0, an alternate list for the view.
 * calculate shows the loading state and starts a task. The task's constructor snapshots the
 * matching settings, doInBackground walks the selected features by type, and onPostExecute or
 * onCancelled delivers either both lists or an error. The key selector and the database are
 * fetched from the application singleton on every use. calculate and onFinished call the view
 * directly, so a view must be attached at both moments.
 */
package app.brarerio.ui;

import timber.log.Timber;

import android.os.AsyncTask;

import app.keyselect.KeySelector;
import app.resources.KeysApplication;
import app.ui.base2.BasePresenter;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.Score;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Why Discarded presenter
 */
public class WhyDiscardedPresenter extends BasePresenter<WhyDiscardedView> implements WhyDiscardedCallbacks {

    /**
     * Looked up through the application on every call, from the task's constructor as well as from
     * its worker thread.
     */
    public static KeySelector getKeySelector() {
        return KeysApplication.getInstance().getKeySelector();
    }

    /**
     * The same lookup for the database; every DAO query in the task goes through it.
     */
    public static DatabaseHelper getDatabase() {
        return KeysApplication.getInstance().getDatabase();
    }

    @Override
    public void calculate(int itemId) {
        view.showLoading(true);
        // Each call builds a fresh task, since an AsyncTask instance runs only once. With plain
        // execute(), tasks run one at a time on AsyncTask's serial executor, and each reports to
        // the view on its own.
        new CalculateDiscardedFeaturesTask(itemId).execute();
    }

    /**
     * Task that collects the selected features that are discarded or only an alternate match.
     */
    public class CalculateDiscardedFeaturesTask extends AsyncTask<Void, Void, Boolean> {

        public final boolean retainUncerts;

        public final boolean allowMisints;

        /**
         * The entity whose scores every DAO query in the task reads.
         */
        public final int entityId;

        public final int multistateMode;

        /**
         * List of the features that are discarded.
         */
        public List<Integer> discardedFeatureIds = new ArrayList<>();

        /**
         * List of the features that are an alternate match.
         */
        public List<Integer> alternateFeatureIds = new ArrayList<>();

        /**
         * Settings are copied once here, so changes made while the task runs do not affect the
         * result.
         */
        public CalculateDiscardedFeaturesTask(final int entityId) {

            this.entityId = entityId;
            this.multistateMode = getKeySelector().matchingType;
            this.retainUncerts = getKeySelector().retainUncerts;
            this.allowMisints = getKeySelector().allowMisints;
        }

        @Override
        public Boolean doInBackground(final Void... params) {

            // Any exception becomes false, and the view then gets the error message.
            try {
                // checkFeatures fills the two lists. An exception midway leaves them partly
                // filled, but the false result keeps them from reaching the view.
                checkFeatures();
                return true;

            } catch (Exception ex) {
                Timber.e(ex, "Exception: %s", ex.getMessage());
                return false;
            }
        }

        /**
         * Called from onPostExecute or onCancelled. A cancelled task always reports failure.
         */
        public final void onFinished(final Boolean success) {

            Timber.d("onFinished: %b", success);

            // onPostExecute and onCancelled both run on the main thread, so the view is only
            // touched there.
            if (success) {
                // The task's own lists are handed over, not copies; the task adds nothing to them
                // after this point.
                WhyDiscardedPresenter.this.view.onWhyDiscardedLoaded(this.discardedFeatureIds, this.alternateFeatureIds);
            } else {
                WhyDiscardedPresenter.this.view.showError("Error calculating why_discarded");
            }
        }

        /**
         * Checks to see if the taxon scores are a match the specified multistate mode, subset and user input.
         */
        private void checkMultistateFeature(final int featureId) throws SQLException {

            Timber.d("checkMultistateFeature: %d", featureId);

            // 0: nothing checked yet, 1: matched, 2: mismatched
            int matchState = 0;
            // Counted only in mode 0, where it tells a clean match apart from a match reached
            // despite failing states.
            int mismatchCount = 0;

            // Every state of the feature is fetched and then filtered by the selector, with one
            // score query per selected state.
            List<Integer> stateIds = getDatabase().getStateDao().getStateIdsForFeature(featureId);

            // The final matchState does not depend on state order. In mode 0 any passing state
            // ends at 1 and only all-failing ends at 2; in mode 1 any failing state ends at 2.
            for (Integer stateId : stateIds) {

                // If this state is selected by the user, check for a match
                if (getKeySelector().isStateSelected(stateId)) {

                    final Score score = getDatabase().getNormalScoreDao().getByStateId(stateId, this.entityId);

                    // A missing score skips the switch and falls through to the mismatch handling
                    // below.
                    if (score != null) {

                        final byte value = score.getValue();
                        boolean normalValue = false;

                        // Code 1 always passes. Code 4 passes only with retainUncerts, and 8 or 16
                        // only with allowMisints. Any other code fails.
                        switch (value) {
                            case 1:
                                normalValue = true;
                                break;
                            case 4:
                                normalValue = this.retainUncerts;
                                break;
                            case 8:
                            case 16:
                                normalValue = this.allowMisints;
                                break;
                        }

                        if (normalValue) {
                            // In mode 0 any passing state marks a match, even after earlier
                            // mismatches. In mode 1 a pass counts only while nothing has been
                            // checked yet.
                            if (this.multistateMode == 0 || (this.multistateMode == 1 && matchState == 0)) {
                                matchState = 1;
                            }
                            // continue skips the mismatch handling, so a passing state never
                            // raises mismatchCount.
                            continue;
                        }
                    }

                    if (this.multistateMode == 0) {
                        if (matchState == 0) {
                            matchState = 2;
                        }
                        // Mismatches are still counted after a match: pass A then fail B gives
                        // state 1 with a count of 1, so the feature also lands in the alternate
                        // list.
                        mismatchCount++;
                    } else if (this.multistateMode == 1) {
                        // In mode 1 one mismatch fixes the state at 2, so every selected state
                        // must pass. For example, passing A then failing B ends in discarded.
                        matchState = 2;
                    }
                }
            }

            // In mode 0, mismatch then pass ends at 1 with a count of 1, so the feature is an
            // alternate. A feature with no selected states stays 0 and goes in neither list. So
            // does any mode other than 0 or 1.
            if (matchState == 1) {
                // In mode 0 with a count of 0, every selected state passed and the feature goes in
                // neither list. Mode 1 never reaches the alternate list.
                if (mismatchCount > 0 && this.multistateMode == 0) {
                    this.alternateFeatureIds.add(featureId);
                }
            } else if (matchState == 2) {
                // Reached in mode 0 only when no selected state passed, and in mode 1 when any
                // selected state failed.
                this.discardedFeatureIds.add(featureId);
            }
        }

        /**
         * Checks all the numeric scores for the given feature id, and if one of the scores falls into the
         * min/max numeric range, the feature will remain a match, otherwise it is discarded.
         */
        private void checkNumericFeature(final int featureId) throws SQLException {

            Timber.d("checkNumericFeature: %d", featureId);

            // Get the input ranges for the numeric feature
            NumericInputHolder inputRange = getKeySelector().featureInputs.get(featureId);

            // A feature with no user input is never discarded.
            if (inputRange == null) {
                return;
            }

            // 0: no match, 1: normal range match, 2: outside range match
            int matchState = 0;

            // An entity with no numeric scores leaves matchState at 0, so the feature is
            // discarded.
            List<NumericScore> scores = getDatabase().getNumericScoreDao().getScores(featureId, this.entityId);

            // Scores with any other code, or code 8 or 4 while its setting is off, leave
            // matchState unchanged.
            for (NumericScore score : scores) {

                // Codes 1 and 8 (the latter only with allowMisints) try the normal range, then the
                // outside range. Code 4 with retainUncerts matches without any range check.
                if (score.getValue() == 1) {
                    // The fully qualified name is needed because the imported AppUtils is a
                    // different class. Each call tests one min/max pair against the user's input
                    // range.
                    if (app.input.util.AppUtils.matchesInput(score.getNormalMin(), score.getNormalMax(), inputRange)) {
                        matchState = 1;
                    } else if (app.input.util.AppUtils.matchesInput(score.getOutsideMin(), score.getOutsideMax(), inputRange)) {
                        // An outside-range match (2) does not stop the loop, so a later score can
                        // still give a normal match. At the end, 2 keeps the feature off the
                        // discarded list just as 1 does.
                        matchState = 2;
                    }
                } else if (this.allowMisints && score.getValue() == 8) {
                    if (app.input.util.AppUtils.matchesInput(score.getNormalMin(), score.getNormalMax(), inputRange)) {
                        matchState = 1;
                    } else if (app.input.util.AppUtils.matchesInput(score.getOutsideMin(), score.getOutsideMax(), inputRange)) {
                        matchState = 2;
                    }
                } else if (this.retainUncerts && score.getValue() == 4) {
                    // No range is read for this code.
                    matchState = 1;
                }

                // Stops at the first normal-range match. Later scores can only move the state
                // between 1 and 2, never back to 0.
                if (matchState == 1) {
                    break;
                }
            }

            // Only a feature with no matching score at all is discarded; numeric features never go
            // to the alternate list.
            if (matchState == 0) {
                this.discardedFeatureIds.add(featureId);
            }
        }

        /**
         * Checks each selected feature according to its type.
         */
        public final void checkFeatures() throws SQLException {

            // The feature ids come from the selector's bit set, and the order of the result lists
            // follows this set's iteration order.
            Set<Integer> selectedFeatures = AppUtils.bitSetToSet(getKeySelector().selectedFeatureSet);

            for (int featureId : selectedFeatures) {

                // One type query per selected feature.
                byte type = getDatabase().getFeatureDao().getFeatureType(featureId);

                // Type 3 is skipped. Other unlisted types are skipped as well, since no branch
                // matches them.
                if (type == 3) {
                    continue;
                } else if (type == 1) {
                    // Type 1 goes to the state-by-state check and type 2 to the range check; both
                    // add to the task's lists.
                    checkMultistateFeature(featureId);
                } else if (type == 2) {
                    checkNumericFeature(featureId);
                }
            }
        }

        @Override
        public void onCancelled(final Boolean success) {
            // The background result is ignored, so a cancel shows the error message rather than
            // partial lists.
            onFinished(false);
        }

        @Override
        public void onPostExecute(final Boolean success) {
            onFinished(success);
        }
    }

}
