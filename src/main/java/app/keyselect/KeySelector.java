/*
 * Runs an identification key: it tracks which features are still offered, which entities still
 * match the chosen states and numeric inputs, and which features are hidden by dependency or
 * scoping rules. initKey fills the id sets from the database, narrowing them by any selected
 * subsets. It then calls restart to clear selection state and applies dependencies and scopes.
 * Each select or unselect call updates per-entity match bookkeeping, recomputes matchingEntities
 * in reportMatches, re-evaluates dependencies and scopes, records history and posts EventBus
 * events. The public BitSets and maps are shared state that many methods mutate, so the order of
 * steps inside each method matters. getDifferences ranks the still-active features by the sum of
 * squared group sizes over the sum of group sizes that each would produce on a given entity set.
 */
package app.keyselect;

import android.util.Log;
import android.util.SparseArray;

import app.util.AppUtils;
import app.util.text.builder.BundleUtils;

import app.resources.KeysApplication;
import app.resources.KeyState;
import app.resources.ResourceConfig;
import app.resources.StringResources;

import app.input.util.NumericInputParser;

import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.history.History;
import app.keyselect.history.HistoryEntry;
import app.keyselect.scores.CountMap;
import app.keyselect.scores.IntCounterMap;
import app.keyselect.scores.IntMultiMap;
import app.keyselect.scores.IntMultiMapImpl;
import app.keyselect.scores.IntPairMap;
import app.keyselect.scores.NormalScoreMap;
import app.keyselect.scores.NormalScoreResult;

import logging.api.Logger;

import app.selection.FeatureSelectionChange;

import com.j256.ormlite.stmt.QueryBuilder;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericScore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Core key selection engine: active feature set, selection, scoring, and filtering.
 */
public class KeySelector {

    /**
     * Every feature id in the database, intersected with the selected feature subsets;
     * fillItemIdSets only sets bits, so callers clear it first.
     */
    public BitSet featureIdSet = new BitSet();
    /**
     * Every state id in the database; initDependencies reads it to find the dependency rows that
     * apply at start.
     */
    public BitSet stateIdSet = new BitSet();
    /**
     * Every entity id, intersected with the selected entity subsets; reportMatches walks exactly
     * this set.
     */
    public BitSet entityIdSet = new BitSet();

    /**
     * Type 3 features that survive subset filtering; countRootFeatures never counts them.
     */
    public BitSet groupingFeatureIds = new BitSet();
    /**
     * Type 2 entities that survive subset filtering; they are left out of both entity counts and
     * can be added as parents by getMatchingEntityIdsWithParents.
     */
    public BitSet groupEntityIds = new BitSet();
    /**
     * restart copies featureIdSet into it; removeUnrequiredParents clears bits and
     * markFeatureAndAncestors sets them again.
     */
    public BitSet activeFeatures = new BitSet();
    /**
     * Features whose dependency counters in dependencyScores currently fail isDependencySatisfied.
     */
    public BitSet discardedFeatures = new BitSet();
    /**
     * Features hidden by checkScopes or initScopes; a feature can be in both this set and
     * discardedFeatures.
     */
    public BitSet removedScopedFeatures = new BitSet();

    /**
     * reportMatches keeps these two sets disjoint, moving each entity of entityIdSet into exactly
     * one of them; restart puts every entity back into matchingEntities.
     */
    public BitSet matchingEntities = new BitSet();
    public BitSet discardedEntities = new BitSet();

    /**
     * A feature is set here when it has a numeric input or at least one selected state;
     * unselectState clears it only after its last selected state is gone.
     */
    public BitSet selectedFeatureSet = new BitSet();
    public BitSet selectedStateSet = new BitSet();
    /**
     * Subset ids chosen through setSelectedSubsets; fillItemIdSets filters the id sets by them.
     */
    public BitSet selectedSubsets = new BitSet();
    public BitSet scopedFeatureIds = new BitSet();

    /**
     * Kept equal to the number of bits in selectedFeatureSet by the select and unselect methods;
     * isFeatureMatched compares it with the number of features each entity matches.
     */
    public int selectedFeatureCount = 0;
    /**
     * Incremented once per newly selected state or feature and decremented on unselect;
     * reportMatches only checks whether it or selectedFeatureCount is positive.
     */
    public int selectionCount = 0;

    /**
     * Numeric input per feature; calculateForwardMatch and calculateBackwardMatch read the input
     * from here, so it must be stored before the forward pass and still be present for the
     * backward pass.
     */
    public SparseArray<NumericInputHolder> featureInputs = new SparseArray<>();

    public boolean initialized = false;

    /**
     * Set by every feature or state selection and cleared only by restart, so
     * getSelectedFeatureIds also returns features that were later unselected.
     */
    public BitSet touchedFeatures = new BitSet();
    /**
     * Set by selectState and cleared only by restart, unlike selectedStateSet, which unselectState
     * also clears.
     */
    public BitSet selectedStateIds = new BitSet();

    public IntPairMap<Integer, Integer> featureScoreCounts = new CountMap<>();
    public IntPairMap<Integer, Integer> stateScoreCounts = new CountMap<>();

    /**
     * Entity id to the features it currently matches; addEntityMatch and removeEntityMatch keep
     * it, and its per-entity count must equal selectedFeatureCount for a match.
     */
    public IntMultiMap<Integer, Integer> entityToFeatures = new IntMultiMapImpl<>();
    /**
     * Per entity and feature, the selected state ids the entity matches, with -1 standing for a
     * numeric-input match.
     */
    public IntCounterMap<Integer, Integer> featureStateCounts = new IntCounterMap<>();
    /**
     * Feature id to its selected state ids, or -1 for a numeric selection; its count is the number
     * of states an entity must match under match type 1.
     */
    public IntMultiMap<Integer, Integer> featureToStates = new IntMultiMapImpl<>();

    /**
     * Counters keyed by feature and dependency kind 1, 2 or 3; isDependencySatisfied reads all
     * three.
     */
    public IntPairMap<Integer, Integer> dependencyScores = new CountMap<>();
    /**
     * Feature and entity pairs set to 1 for the entities that getNotScopedEntityIds returns;
     * checkScopes loads each feature on first use.
     */
    public IntPairMap<Integer, Integer> scopingScores = new CountMap<>();

    /**
     * The next three maps cache database lookups, including the fallback value stored when a
     * lookup fails; only reset clears them.
     */
    public SparseArray<Integer> entityParents = new SparseArray<>();
    public SparseArray<Integer> featureGroups = new SparseArray<>();
    public SparseArray<Byte> matchTypes = new SparseArray<>();

    public History history = new History();

    /**
     * These three fields, not the copies in settings, are what the scoring and matching methods
     * read; matchingType 1 makes every feature require all of its selected states.
     */
    public boolean allowMisints = true;
    public boolean retainUncerts = true;
    public int matchingType = 0;

    public KeyState settings = new KeyState();

    /**
     * Seeds the settings object with the same defaults the fields above start with.
     */
    public KeySelector() {
        settings.allowMisints = true;
        settings.retainUncerts = true;
        settings.matchingType = 0;
    }

    // Uncertain and miscoded scores count as matches or mismatches depending on the settings.
    public final byte normalizeNormalScore(NormalScore score) {
        byte scoreVal = score.getValue();

        if (retainUncerts && scoreVal == 4) {
            return 1;
        }
        else if (allowMisints && scoreVal == 8) {
            return 1;
        }
        else if (allowMisints && scoreVal == 16) {
            return 2;
        }

        return scoreVal;
    }

    /**
     * Only 8 is remapped here; numeric scores get no 4 or 16 rule, unlike normalizeNormalScore.
     */
    public final byte normalizeNumericScore(byte scoreVal) {
        if (allowMisints && scoreVal == 8) {
            return 1;
        }

        return scoreVal;
    }

    /**
     * Returns active features on which the given entities differ, ordered by calculate*BestValue
     * from low to high; features that fail or have no usable value are left out.
     */
    public List<Integer> getDifferences(Set<Integer> entities) {
        Log.d("a", "differences, entered");
        DatabaseHelper db = getDatabaseHelper();

        try {
            Map<Integer, Double> bestValues = new HashMap<>();
            List<Integer> features = db.getFeatureDao().getBestFeatureIds();

            for (Integer featureId : features) {
                // Inactive features, whether discarded, scoped out or removed as parents, are
                // never offered.
                if (!activeFeatures.get(featureId)) {
                    continue;
                }

                byte fType = db.getFeatureDao().getFeatureType(featureId);

                // Stays -1 for other feature types, and 0 comes back on errors, so both are
                // skipped by the check for 2 below.
                int diffType = -1;

                // 2: numeric feature, 1: normal feature
                if (fType == 2) {
                    diffType = calculateNumericDifference(featureId, entities);
                }
                else if (fType == 1) {
                    diffType = calculateNormalDifference(featureId, entities);
                }

                if (diffType == 2) {
                    double bestVal = Double.NaN;

                    if (fType == 2) {
                        bestVal = calculateNumericBestValue(featureId, entities);
                    }
                    else if (fType == 1) {
                        bestVal = calculateNormalBestValue(featureId, entities);
                    }

                    Log.v("a", "differences, featureId: " + featureId + ", bestValue: " + bestVal);

                    // NaN marks a feature with no usable scores or with no entity scored at all,
                    // and such a feature is dropped.
                    if (!Double.isNaN(bestVal)) {
                        bestValues.put(featureId, bestVal);
                    }
                }
            }

            List<Integer> bestFeatureIds = new ArrayList<>(bestValues.keySet());

            // Ascending order; for example, values 1.5, 3.0 and 2.0 come out as 1.5, 2.0, 3.0, and
            // ties keep the key set's iteration order because Collections.sort is stable.
            Collections.sort(bestFeatureIds, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    double bestVal1 = bestValues.get(o1);
                    double bestVal2 = bestValues.get(o2);
                    return Double.compare(bestVal1, bestVal2);
                }
            });

            return bestFeatureIds;
        }
        catch (Exception ex) {
            Log.e("a", "exception calculating differences: " + ex.getMessage(), ex);
        }

        // Any exception drops every value gathered so far and yields an empty list.
        return new ArrayList<>();
    }

    /**
     * Groups entities by state and returns sum of squared counts over sum of counts. Example: 4
     * entities, state A scores {1,2}, state B scores {2,3}; entity 4 is unscored, so misses is 1
     * and counts become A=3, B=3, giving 18/6 = 3.0.
     */
    public final double calculateNormalBestValue(int featureId, Set<Integer> entities) {
        Logger.log.verbose("calculateNormalBestValueNew, featureId: %d", featureId);

        DatabaseHelper db = getDatabaseHelper();

        try {
            // Score values are bit flags.
            int scoreMask = 3;

            // The mask mirrors normalizeNormalScore: 4 is admitted only with retainUncerts, and 8
            // and 16 only with allowMisints.
            if (retainUncerts) {
                scoreMask |= 4;
            }

            if (allowMisints) {
                scoreMask |= 8;
                scoreMask |= 16;
            }

            NormalScoreResult<Integer, Integer> scores = db.getNormalScoreDao().getByFeatureIdWithMask(featureId, scoreMask, entities);

            // The result wraps a map from state id to the list of entity ids scored in that state,
            // which the loop below reads.
            if (((NormalScoreMap) scores).map.size() == 0) {
                return Double.NaN;
            }

            List<Integer> stateIds = db.getStateDao().getStateIdsForFeature(featureId);
            int[] counts = new int[stateIds.size()];
            // A set, so an entity scored in several states still counts once when the misses are
            // computed.
            Set<Integer> matches = new HashSet<>();
            double sum2 = 0;
            double sum = 0;

            for (int idx = 0; idx < stateIds.size(); idx++) {
                Integer stateId = stateIds.get(idx);

                List<Integer> matchingEntityIds = (List<Integer>) ((NormalScoreMap) scores).map.get(stateId);

                if (matchingEntityIds == null) {
                    matchingEntityIds = new ArrayList<>();
                }

                counts[idx] = matchingEntityIds.size();
                matches.addAll(matchingEntityIds);
            }

            // Entities with no admitted score in any state are added to every state's count below,
            // as they cannot be told apart by this feature.
            int misses = entities.size() - matches.size();

            // Covers no entity being scored and also an empty entity set, where both sides are
            // zero.
            if (misses == entities.size()) {
                return Double.NaN;
            }

            for (int idx = 0; idx < stateIds.size(); idx++) {
                counts[idx] += misses;
                sum += counts[idx];
                sum2 += Math.pow(counts[idx], 2.0);
            }

            // With no states the sum is zero and the division gives NaN.
            return sum2 / sum;
        }
        catch (Exception ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
            return Double.NaN;
        }
    }

    /**
     * Cuts the value line at every outside min and max of the matching scores and counts how many
     * entities cover each slot. Example: entity 1 spans [0,10] and entity 2 spans [5,20]; the
     * boundaries become 0,5,10,20,21 and the counts 1,2,2,1. With 3 entities, misses is 1, giving
     * 2,3,3,2 and 26/10 = 2.6.
     */
    public final double calculateNumericBestValue(int featureId, Set<Integer> entities) {
        Log.v("a", "calculateNumericBestValue, featureId: " + featureId);

        try {
            DatabaseHelper db = getDatabaseHelper();
            List<NumericScore> scores = db.getNumericScoreDao().getScores(featureId, entities);

            if (AppUtils.isNullOrEmpty(scores)) {
                return Double.NaN;
            }

            Set<Double> intSet = new HashSet<>();
            // Only an intMax above this starting value replaces it; the sentinel added below still
            // ends up above every intMax.
            double maxVal = -1.0;

            for (NumericScore ns : scores) {
                byte scoreVal = ns.getValue();

                if (allowMisints && scoreVal == 8) {
                    scoreVal = 1;
                }

                if (scoreVal == 1) {
                    double intMin = ns.getOutsideMin();
                    double intMax = ns.getOutsideMax();

                    intSet.add(intMin);
                    intSet.add(intMax);

                    if (intMax >maxVal) {
                        maxVal = intMax;
                    }
                }
            }

            // The extra boundary one above the largest max is greater than every intMax, so the
            // inner loop always breaks before it would increment counts at index intCount - 1,
            // which is past the end of the array.
            if (intSet.size() > 0) {
                Double nextVal = maxVal;
                nextVal++;

                intSet.add(nextVal);
            }

            List<Double> intList = new ArrayList<>(intSet);
            Collections.sort(intList);

            Log.v("a", "intervals: " + intList);

            int intCount = intList.size();
            // No usable scores gives zero slots, an empty matches set and then NaN through the
            // misses check.
            int countsLen = (intCount > 0) ? (intCount - 1) : 0;
            int[] counts = new int[countsLen];
            Set<Integer> matches = new HashSet<>();

            for (NumericScore ns : scores) {
                byte scoreVal = ns.getValue();

                if (allowMisints && scoreVal == 8) {
                    scoreVal = 1;
                }

                if (scoreVal == 1) {
                    double intMin = ns.getOutsideMin();
                    double intMax = ns.getOutsideMax();

                    for (int idx = 0; idx < intCount; idx++) {
                        // The last boundary has no slot after it, so it can never start an
                        // interval.
                        if ((idx + 1) < intCount) {
                            // An entity is counted in the slot starting at its min and in every
                            // following slot whose start does not exceed its max, then the search
                            // for its start stops.
                            if (intMin == intList.get(idx)) {
                                counts[idx]++;

                                for (int intIdx = (idx + 1); intIdx < intCount; intIdx++) {
                                    if (intList.get(intIdx) > intMax) {
                                        break;
                                    }
                                    else {
                                        counts[intIdx]++;
                                    }
                                }

                                break;
                            }
                        }
                    }

                    matches.add(ns.getEntityId());
                }
            }

            for (int idx = 0; idx < countsLen; idx++) {
                Log.v("a", "counts[" + idx + "]: " + counts[idx]);
            }

            int misses = entities.size() - matches.size();

            if (misses == entities.size()) {
                return Double.NaN;
            }

            double sum = 0;
            double sum2 = 0;

            for (int idx = 0; idx < countsLen; idx++) {
                counts[idx] += misses;
                sum += counts[idx];
                sum2 += Math.pow(counts[idx], 2.0);
            }

            return sum2 / sum;
        }
        catch (SQLException ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
        }

        return Double.NaN;
    }

    // Returns 1 when there is no difference, 2 on a difference and 0 on errors.
    public final int calculateNumericDifference(int featureId, Set<Integer> entities) {
        BundleUtils.logInt("calculateNumericDifference, featureId: ", featureId, "a");

        int diffType = 1;
        DatabaseHelper db = getDatabaseHelper();

        try {
            List<NumericScore> scores = db.getNumericScoreDao().getScores(featureId, entities);

            if (scores.size() == 0) {
                diffType = 1;
            }
            else if (scores.size() != entities.size()) {
                diffType = 2;
            }
            else {
                // Each row is compared after normalizeNumericScore, so with allowMisints an 8 and
                // a 1 are treated as equal.
                byte firstScore = normalizeNumericScore(scores.get(0).getValue());

                for (int idx = 1; idx < scores.size(); idx++) {
                    byte curScore = normalizeNumericScore(scores.get(idx).getValue());

                    if (curScore != firstScore) {
                        diffType = 2;
                        break;
                    }

                    firstScore = curScore;
                }
            }
        }
        catch (Exception ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
            diffType = 0;
        }

        return diffType;
    }

    // Returns 1 when there is no difference, 2 on a difference and 0 on errors.
    public final int calculateNormalDifference(int featureId, Set<Integer> entities) {
        Log.d("a", "calculateNormalDifference, featureId: " + featureId);

        int diffType = 1;
        DatabaseHelper db = getDatabaseHelper();

        try {
            List<Integer> stateIds = db.getStateDao().getStateIdsForFeature(featureId);

            for (Integer stateId : stateIds) {
                List<NormalScore> scores = db.getNormalScoreDao().getByStateId(stateId, entities);
                if (scores.size() == 0) {
                    continue;
                }

                if (scores.size() != entities.size()) {
                    diffType = 2;
                    break;
                }

                byte firstScore = normalizeNormalScore(scores.get(0));

                for (int idx = 1; idx < scores.size(); idx++) {
                    byte curScore = normalizeNormalScore(scores.get(idx));

                    if (curScore != firstScore) {
                        diffType = 2;
                        break;
                    }

                    firstScore = curScore;
                }

                if (diffType == 2) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
            diffType = 0;
        }

        return diffType;
    }

    /**
     * Fills the id sets from the database. Subset filtering must run before the grouping,
     * group-entity and scoped loops, because those loops keep only ids still in the filtered sets.
     */
    public final void fillItemIdSets() {
        Log.d("a", "fillItemIdSets, entered");

        DatabaseHelper db = getDatabaseHelper();

        try {
            for (Integer itemId : db.getFeatureDao().getFeatureIds()) {
                featureIdSet.set(itemId);
            }

            for (Integer itemId : db.getStateDao().getStateIds()) {
                stateIdSet.set(itemId);
            }

            for (Integer itemId : db.getEntityDao().getEntityIds()) {
                entityIdSet.set(itemId);
            }

            // A subset type is applied only when its selected subsets contain items, so selecting
            // only entity subsets leaves every feature in featureIdSet.
            if (hasSubsetsSelected()) {
                // 1: feature subsets, 2: entity subsets
                BitSet itemIds = getItemIdsOfSubsetType((byte) 1);

                if (AppUtils.countSetBits(itemIds) > 0) {
                    featureIdSet.and(itemIds);
                }

                itemIds = getItemIdsOfSubsetType((byte) 2);

                if (AppUtils.countSetBits(itemIds) > 0) {
                    entityIdSet.and(itemIds);
                }
            }

            List<Integer> typeIds = db.getFeatureDao().getFeatureIdsByType((byte) 3);

            for (Integer itemId : typeIds) {
                if (!featureIdSet.get(itemId)) {
                    continue;
                }

                groupingFeatureIds.set(itemId);
            }

            typeIds = db.getEntityDao().getEntityIdsByType((byte) 2);

            for (Integer itemId : typeIds) {
                if (!entityIdSet.get(itemId)) {
                    continue;
                }

                groupEntityIds.set(itemId);
            }

            typeIds = db.getScopingScoreDao().getScopedFeatureIds();

            for (Integer itemId : typeIds) {
                if (!featureIdSet.get(itemId)) {
                    continue;
                }

                scopedFeatureIds.set(itemId);
            }

            Log.v("a", "scopedFeaturesIdSet: " + scopedFeatureIds);
        }
        catch (Exception ex) {
            // On failure the sets keep whatever was filled before the exception.
            Log.e("a", "error during initKey: " + ex.getMessage(), ex);
        }
    }

    /**
     * For every kind 2 dependency row on a known state, adds one to the feature's kind 3 counter
     * and discards the feature. Example: a feature with two such rows starts with a kind 3 count
     * of 2 and stays discarded until a kind 2 count becomes positive. It must run after restart,
     * which clears these counters and refills activeFeatures.
     */
    public final void initDependencies() {
        Log.d("a", "initDependencies, entered");

        DatabaseHelper db = getDatabaseHelper();

        try {
            List<DependencyScore> scores = db.getDependencyScoreDao().getByStateIds(AppUtils.bitSetToSet(stateIdSet), (byte) 2);

            for (DependencyScore ds : scores) {
                int featureId = ds.getFeatureId();

                if (!featureIdSet.get(featureId)) {
                    continue;
                }

                ((CountMap<Integer, Integer>) dependencyScores).increment(featureId, 3);

                if (!discardedFeatures.get(featureId)) {
                    Log.v("a", "discarding: " + featureId);
                    discardedFeatures.set(featureId);

                    if (activeFeatures.get(featureId)) {
                        removeUnrequiredParents(featureId);
                    }
                }
            }
        }
        catch (SQLException ex) {
            Log.e("a", "error during initDependencies: " + ex.getMessage(), ex);
        }
    }

    /**
     * Clears the feature and walks up its group chain, removing each parent that has no other
     * active child. Example: parent P with children A and B; removing A keeps P while B is active,
     * and removing B then clears P and checks P's own parent.
     */
    public final void removeUnrequiredParents(int childFeatureId) {
        activeFeatures.clear(childFeatureId);

        int parentFeatureId = getFeatureGroup(childFeatureId);

        // getFeatureGroup returns -1 when there is no group or the lookup fails, and a parent that
        // is already inactive needs no work.
        if (parentFeatureId <= 0 || !activeFeatures.get(parentFeatureId)) {
            return;
        }

        List<Integer> otherChildIds;

        try {
            DatabaseHelper db = getDatabaseHelper();

            otherChildIds = db.getFeatureDao().getFeatureIdsByGroupId(parentFeatureId);
        }
        catch (SQLException ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
            // With the child list unavailable the parent is treated as having no other active
            // children and is removed.
            otherChildIds = new ArrayList<>();
        }

        boolean hasOtherChildren = false;

        for (Integer otherId : otherChildIds) {
            if (activeFeatures.get(otherId)) {
                hasOtherChildren = true;
                break;
            }
        }

        /**
         * If the parent doesn't have any other children, remove it.
         */

        if (!hasOtherChildren) {
            BundleUtils.logInt("parent not required, removing: ", parentFeatureId, "a");

            removeUnrequiredParents(parentFeatureId);
        }
        /**
         * If the parent does have other children, they will have
         * already been through this process. So no further
         * cleanup is needed.
         */
    }

    /**
     * Sets the feature and then each ancestor in turn, stopping at the top of the chain or at the
     * first ancestor already active.
     */
    public final void markFeatureAndAncestors(int childFeatureId) {
        int featureId = childFeatureId;

        do {
            activeFeatures.set(featureId);

            featureId = getFeatureGroup(featureId);
        } while (featureId > 0 && !activeFeatures.get(featureId));
    }

    /**
     * At start every scoped feature that is not discarded is hidden. checkScopes shows it again
     * once the matching entities allow it.
     */
    public final void initScopes() {
        Log.d("a", "initScopes, entered");
        BitSet scopingFeatureIds = scopedFeatureIds;

        for (int featureId = scopingFeatureIds.nextSetBit(0); featureId >= 0;
                featureId = scopingFeatureIds.nextSetBit(featureId + 1)) {

            Log.v("a", "checking: " + featureId);

            // Discarded features stay under dependency control, and features already removed need
            // nothing more.
            if (discardedFeatures.get(featureId) || removedScopedFeatures.get(featureId)) {
                ; // Nothing to do.
            }
            else {
                removedScopedFeatures.set(featureId);

                if (activeFeatures.get(featureId)) {
                    Log.v("a", "removing: " + featureId);
                    removeUnrequiredParents(featureId);
                }
            }
        }
    }

    /**
     * True when any feature with a kind 2 dependency on the state is selected; a failed lookup
     * gives an empty list and false.
     */
    public boolean hasSelectedDependentFeature(int stateId) {
        List<Integer> featureIds = getDependencyFeatureIds(stateId, (byte) 2);

        for (Integer featureId : featureIds) {
            if (isFeatureSelected(featureId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the kind 1 and kind 2 handlers only when the state has rows of that kind. Because the
     * compound assignment evaluates its right side, both handlers run even after the first reports
     * a change.
     */
    public final boolean selectStateDependencies(int stateId) {
        DatabaseHelper db = getDatabaseHelper();
        boolean featureChange = false;

        try {
            if (0 < db.getDependencyScoreDao().countByStateId(stateId, (byte) 1)) {
                featureChange |= selectNegDependentState(stateId);
            }

            if (0 < db.getDependencyScoreDao().countByStateId(stateId, (byte) 2)) {
                featureChange |= selectPosDependentState(stateId);
            }
        }
        catch (SQLException ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
            return false;
        }

        return featureChange;
    }

    /**
     * Adds one to counter 1 for each feature depending on the state. A positive counter 1 makes
     * isDependencySatisfied false, so each affected feature ends up discarded and removed from
     * activeFeatures with any parent left without children; features outside featureIdSet are
     * ignored.
     */
    public final boolean selectNegDependentState(int stateId) {
        Log.d("a", "selectNegDependentState, stateId: " + stateId);

        int discarded = 0;
        int restored = 0;
        List<Integer> dependentIds = getDependencyFeatureIds(stateId, (byte) 1);

        for (Integer featureId : dependentIds) {
            if (featureIdSet.get(featureId)) {
                ((CountMap<Integer, Integer>) dependencyScores).increment(featureId, 1);

                if (isDependencySatisfied(featureId)) {
                    if (discardedFeatures.get(featureId)) {
                        BundleUtils.logInt("restored: ", featureId, "a");
                        discardedFeatures.clear(featureId);

                        if (!activeFeatures.get(featureId)) {
                            markFeatureAndAncestors(featureId);
                        }

                        ++restored;
                    }
                }
                else {
                    if (!discardedFeatures.get(featureId)) {
                        BundleUtils.logInt("discarded: ", featureId, "a");
                        discardedFeatures.set(featureId);

                        if (activeFeatures.get(featureId)) {
                            removeUnrequiredParents(featureId);
                        }

                        ++discarded;
                    }
                }
            }
        }

        return (discarded > 0 || restored > 0);
    }

    /**
     * Adds one to counter 2 for each dependent feature. Example: a feature with kind 3 count 1 and
     * kind 1 count 0 becomes satisfied once counter 2 reaches 1, so it is restored and marked
     * active with its ancestors.
     */
    public final boolean selectPosDependentState(int stateId) {
        Log.d("a", "selectPosDependentState, stateId: " + stateId);

        int discarded = 0;
        int restored = 0;
        List<Integer> dependentIds = getDependencyFeatureIds(stateId, (byte) 2);

        for (Integer featureId : dependentIds) {
            if (featureIdSet.get(featureId)) {
                ((CountMap<Integer, Integer>) dependencyScores).increment(featureId, 2);

                if (isDependencySatisfied(featureId)) {
                    if (discardedFeatures.get(featureId)) {
                        BundleUtils.logInt("restored: ", featureId, "a");
                        discardedFeatures.clear(featureId);

                        if (!activeFeatures.get(featureId)) {
                            markFeatureAndAncestors(featureId);
                        }

                        ++restored;
                    }
                }
                else {
                    if (!discardedFeatures.get(featureId)) {
                        BundleUtils.logInt("discarded: ", featureId, "a");
                        discardedFeatures.set(featureId);

                        if (activeFeatures.get(featureId)) {
                            removeUnrequiredParents(featureId);
                        }

                        ++discarded;
                    }
                }
            }
        }

        // True when at least one feature changed; selectState uses it to post features_changed.
        return (discarded > 0 || restored > 0);
    }

    /**
     * Undoes selectStateDependencies through the matching unselect handlers, with the same
     * per-kind row checks.
     */
    public final boolean unselectStateDependencies(int stateId) {
        DatabaseHelper db = getDatabaseHelper();
        boolean featureChange = false;

        try {
            if (0 < db.getDependencyScoreDao().countByStateId(stateId, (byte) 1)) {
                featureChange |= unselectNegDependentState(stateId);
            }

            if (0 < db.getDependencyScoreDao().countByStateId(stateId, (byte) 2)) {
                featureChange |= unselectPosDependentState(stateId);
            }
        }
        catch (SQLException ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
            return false;
        }

        return featureChange;
    }

    /**
     * Lowers counter 1 by one but never below zero, then re-evaluates each feature; once counter 1
     * is back at zero and the kind 2 or kind 3 rule allows it, the feature is restored.
     */
    public final boolean unselectNegDependentState(int stateId) {
        Log.d("a", "unselectPositiveDependentState, stateId: " + stateId);

        int discarded = 0;
        int restored = 0;
        List<Integer> dependentIds = getDependencyFeatureIds(stateId, (byte) 1);

        for (Integer featureId : dependentIds) {
            if (featureIdSet.get(featureId)) {
                if (((CountMap<Integer, Integer>) dependencyScores).get(featureId, 1) > 0) {
                    CountMap<Integer, Integer> counts = (CountMap<Integer, Integer>) dependencyScores;
                    int count = counts.get(featureId, 1) - 1;

                    if (count < 0) {
                        count = 0;
                    }

                    counts.set(featureId, 1, count);
                }

                if (isDependencySatisfied(featureId)) {
                    if (discardedFeatures.get(featureId)) {
                        Log.v("a", "restored: " + featureId);
                        discardedFeatures.clear(featureId);

                        if (!activeFeatures.get(featureId)) {
                            markFeatureAndAncestors(featureId);
                        }

                        ++restored;
                    }
                }
                else {
                    if (!discardedFeatures.get(featureId)) {
                        Log.v("a", "discarded: " + featureId);
                        discardedFeatures.set(featureId);

                        if (activeFeatures.get(featureId)) {
                            removeUnrequiredParents(featureId);
                        }

                        ++discarded;
                    }
                }
            }
        }

        return (discarded > 0 || restored > 0);
    }

    /**
     * Lowers counter 2 by one, clamped at zero. Example: counter 2 dropping from 1 to 0 while
     * counter 3 is 1 makes the feature unsatisfied again, so it is discarded.
     */
    public final boolean unselectPosDependentState(int stateId) {
        Log.d("a", "unselectPosDependentState, stateId: " + stateId);

        int discarded = 0;
        int restored = 0;
        List<Integer> dependentIds = getDependencyFeatureIds(stateId, (byte) 2);

        for (Integer featureId : dependentIds) {
            if (featureIdSet.get(featureId)) {
                if (((CountMap<Integer, Integer>) dependencyScores).get(featureId, 2) > 0) {
                    CountMap<Integer, Integer> counts = (CountMap<Integer, Integer>) dependencyScores;
                    int count = counts.get(featureId, 2) - 1;

                    if (count < 0) {
                        count = 0;
                    }

                    counts.set(featureId, 2, count);
                }

                if (isDependencySatisfied(featureId)) {
                    if (discardedFeatures.get(featureId)) {
                        Log.v("a", "restoring: " + featureId);
                        discardedFeatures.clear(featureId);

                        if (!activeFeatures.get(featureId)) {
                            markFeatureAndAncestors(featureId);
                        }

                        ++restored;
                    }
                }
                else {
                    if (!discardedFeatures.get(featureId)) {
                        Log.v("a", "discarding: " + featureId);
                        discardedFeatures.set(featureId);

                        if (activeFeatures.get(featureId)) {
                            removeUnrequiredParents(featureId);
                        }

                        ++discarded;
                    }
                }
            }
        }

        return (discarded > 0 || restored > 0);
    }

    /**
     * Goes through the shared EventBus instance; replayHistory turns the bus's enabled flag off
     * while it replays.
     */
    public void postEvent(Event event) {
        EventBus eb = EventBus.getInstance();
        eb.post(event);
    }

    /**
     * Records a numeric-input selection. Reselecting an already selected feature first removes the
     * matches made with its old input, so the entity bookkeeping never holds both inputs, and the
     * selection counts are not incremented twice.
     */
    public void selectFeature(int featureId, NumericInputHolder numericInput) {
        Logger.log.debug("selectFeature, featureId: %d, input: %s", featureId, numericInput);

        try {
            if (selectedFeatureSet.get(featureId)) {
                calculateBackwardMatch(featureId);
            }
            else {
                selectedFeatureSet.set(featureId);
                ++selectedFeatureCount;

                ++selectionCount;
            }

            // The -1 marker makes a numeric feature need one matching value per entity in
            // isFeatureMatched.
            featureToStates.put(featureId, -1);
            touchedFeatures.set(featureId);

            // Must precede calculateForwardMatch, which reads the input from featureInputs rather
            // than from the parameter.
            featureInputs.put(featureId, numericInput);

            calculateForwardMatch(featureId);

            reportMatches(true);

            if (!scopedFeatureIds.isEmpty()) {
                checkScopes();
            }

            if (ResourceConfig.isHistoryEnabled()) {
                // A null input is stored as a null value, which replayHistory passes to
                // NumericInputParser.parseInput.
                String strValue = numericInput != null ? numericInput.toString() : null;
                // 3: feature selected
                history.add(new HistoryEntry((byte) 3, featureId, strValue));
            }
        }
        finally {
            // Posted even if an earlier step throws, so listeners always hear of the attempt.
            postEvent(new Event("feature_selected", new FeatureSelectionChange(featureId, true)));
        }
    }

    /**
     * Unselecting a feature that is not selected only logs a warning, but the finally block still
     * posts the event.
     */
    public void unselectFeature(int featureId) {
        BundleUtils.logInt("unselectFeature, featureId: ", featureId, "a");

        try {
            if (!selectedFeatureSet.get(featureId)) {
                Logger.log.warn("feature not in selected features set: %d", featureId);
            }
            else {
                selectedFeatureSet.clear(featureId);
                --selectedFeatureCount;

                --selectionCount;

                featureToStates.remove(featureId, -1);

                // Must run before the input is removed, since it recomputes the scores from
                // featureInputs in order to undo the earlier additions.
                calculateBackwardMatch(featureId);

                featureInputs.remove(featureId);

                reportMatches(false);

                if (!scopedFeatureIds.isEmpty()) {
                    checkScopes();
                }

                if (ResourceConfig.isHistoryEnabled()) {
                    // 4: feature unselected
                    logHistory((byte) 4, featureId);
                }
            }
        }
        finally {
            postEvent(new Event("feature_selected", new FeatureSelectionChange(featureId, false)));
        }
    }

    /**
     * Selects a state and its feature, then updates matches, dependencies and scopes in that
     * order. Returning early for an already selected state still runs the finally block, so the
     * event is posted again.
     */
    public void selectState(int stateId) {
        BundleUtils.logInt("selectState, stateId: ", stateId, "a");

        try {
            if (selectedStateSet.get(stateId)) {
                // Already selected.
                return;
            }
            else {
                selectedStateSet.set(stateId);
                ++selectionCount;
            }

            int featureId = getStateFeatureId(stateId);

            if (selectedFeatureSet.get(featureId)) {
                // Already selected.
            }
            else {
                // A feature is counted once however many of its states are selected, which keeps
                // selectedFeatureCount equal to the number of selected features.
                selectedFeatureSet.set(featureId);
                Log.v("a", "count: " + AppUtils.countSetBits(selectedFeatureSet));
                ++selectedFeatureCount;
            }

            featureToStates.put(featureId, stateId);
            touchedFeatures.set(featureId);

            selectedStateIds.set(stateId);

            // Matches are recalculated before dependencies and scopes. checkScopes reads the
            // updated matchingEntities.
            calculateStateForwardMatch(featureId, stateId);

            reportMatches(true);

            // Runs after reportMatches and before checkScopes, so a scope check sees both the new
            // entity matches and features newly discarded by dependencies, which checkScopes
            // skips.
            boolean featureChange = selectStateDependencies(stateId);

            if (!scopedFeatureIds.isEmpty()) {
                featureChange |= checkScopes();
            }

            if (featureChange) {
                postEvent(new Event("features_changed"));
            }

            Logger.log.verbose("FA: %s", AppUtils.bitSetToList(activeFeatures));

            if (ResourceConfig.isHistoryEnabled()) {
                // 1: state selected
                logHistory((byte) 1, stateId);
            }
        }
        finally {
            postEvent(new Event("state_selected", new FeatureSelectionChange(stateId, true)));
        }
    }

    /**
     * Reverses selectState. Example: with states 5 and 6 of one feature selected, unselecting 5
     * leaves the feature selected because 6 is still set, while unselecting the last one clears
     * it.
     */
    public void unselectState(int stateId) {
        BundleUtils.logInt("unselectState, stateId: ", stateId, "a");

        try {
            boolean featureChange = false;

            if (!selectedStateSet.get(stateId)) {
                Logger.log.warn("state not in selected states set: %d", stateId);
            }
            else {
                // Cleared before the sibling scan, so the state being removed is not counted among
                // the other selected states.
                selectedStateSet.clear(stateId);
                --selectionCount;

                int featureId = getStateFeatureId(stateId);

                if (selectedFeatureSet.get(featureId)) {
                    List<Integer> siblings;

                    try {
                        DatabaseHelper db = getDatabaseHelper();
                        siblings = db.getStateDao().getStateIdsForFeature(featureId);
                    }
                    catch (SQLException ex) {
                        Log.e("a", "exception: " + ex.getMessage(), ex);
                        // If the sibling lookup fails, no other states are counted and the feature
                        // is unselected.
                        siblings = new ArrayList<>();
                    }

                    int otherStates = 0;

                    for (int itemId : siblings) {
                        if (selectedStateSet.get(itemId)) {
                            ++otherStates;
                        }
                    }

                    if (otherStates == 0) {
                        selectedFeatureSet.clear(featureId);
                        --selectedFeatureCount;
                    }
                }

                // Must happen before reportMatches, because isFeatureMatched counts the selected
                // states of the feature through featureToStates.
                featureToStates.remove(featureId, stateId);

                calculateStateBackwardMatch(featureId, stateId);

                reportMatches(false);

                featureChange = unselectStateDependencies(stateId);

                if (!scopedFeatureIds.isEmpty()) {
                    featureChange |= checkScopes();
                }

                if (featureChange) {
                    postEvent(new Event("features_changed"));
                }

                Logger.log.verbose("FA: %s", AppUtils.bitSetToList(activeFeatures));

                if (ResourceConfig.isHistoryEnabled()) {
                    // 2: state unselected
                    logHistory((byte) 2, stateId);
                }
            }
        }
        finally {
            postEvent(new Event("state_selected", new FeatureSelectionChange(stateId, false)));
        }
    }

    /**
     * Adds a numeric-input match for each entity that scoreEntities rates 1 or 2; a missing or
     * empty input adds nothing.
     */
    public final void calculateForwardMatch(int featureId) {
        Logger.log.debug("calculateForwardMatch, featureId: %d", featureId);

        SparseArray<Byte> entityScores;
        NumericInputHolder numericInput = featureInputs.get(featureId);

        if (numericInput == null || numericInput.isEmpty()) {
            ; // Nothing to do.
        }
        else {
            try {
                entityScores = scoreEntities(featureId, numericInput);

                int numEntities = entityScores.size();

                for (int idx = 0; idx < numEntities; idx++) {
                    int entityId = entityScores.keyAt(idx);
                    byte scoreValue = entityScores.get(entityId);

                    if (scoreValue == 1 || scoreValue == 2) {
                        Logger.log.verbose("entityId: %d, scoreValue: %d", entityId, scoreValue);
                        // A stateId of -1 sends addEntityMatch down its numeric path.
                        addEntityMatch(featureId, -1, entityId, scoreValue);
                    }
                }
            }
            catch (Exception ex) {
                Logger.log.error(ex, "Exception: %s", ex.getMessage());
            }
        }
    }

    /**
     * Recomputes the scores with the stored input and removes each match, so it undoes
     * calculateForwardMatch only while the input and the score settings are unchanged.
     */
    public final void calculateBackwardMatch(int featureId) {
        BundleUtils.logInt("calculateBackwardMatch, featureId: ", featureId, "a");

        SparseArray<Byte> entityScores;

        NumericInputHolder numericInput = featureInputs.get(featureId);

        if (numericInput == null || numericInput.isEmpty()) {
            ; // Nothing to do.
        }
        else {
            try {
                entityScores = scoreEntities(featureId, numericInput);

                int numEntities = entityScores.size();

                for (int idx = 0; idx < numEntities; idx++) {
                    int entityId = entityScores.keyAt(idx);
                    byte scoreValue = entityScores.get(entityId);

                    if (scoreValue == 1 || scoreValue == 2) {
                        Logger.log.verbose("entityId: %d, scoreValue: %d", entityId, scoreValue);
                        removeEntityMatch(featureId, -1, entityId, scoreValue);
                    }
                }
            }
            catch (Exception ex) {
                Log.e("a", "exception during unselectFeature: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Reads every score row of the state, not only those of matching entities, and adds a match
     * for each row that normalizes to 1 or 2.
     */
    public final void calculateStateForwardMatch(int featureId, int stateId) {
        BundleUtils.logInt("calculateStateForwardMatch(): stateId: ", stateId, "a");

        try {
            DatabaseHelper db = getDatabaseHelper();

            List<NormalScore> scores = db.getNormalScoreDao().getByStateId(stateId);

            for (NormalScore ns : scores) {
                byte scoreVal = normalizeNormalScore(ns);

                if (scoreVal != 1 && scoreVal != 2) {
                    continue;
                }

                int entityId = ns.getEntityId();

                Logger.log.verbose("entityId: %d, scoreValue: %d", entityId, scoreVal);
                addEntityMatch(featureId, stateId, entityId, scoreVal);
            }
        }
        catch (Exception ex) {
            Log.e("a", "exception during selectState: " + ex.getMessage(), ex);
        }
    }

    /**
     * Mirror of calculateStateForwardMatch; each qualifying row removes the match that the forward
     * pass added.
     */
    public final void calculateStateBackwardMatch(int featureId, int stateId) {
        BundleUtils.logInt("calculateStateBackwardMatch, stateId: ", stateId, "a");

        try {
            DatabaseHelper db = getDatabaseHelper();

            List<NormalScore> scores = db.getNormalScoreDao().getByStateId(stateId);

            for (NormalScore ns : scores) {
                byte scoreVal = normalizeNormalScore(ns);

                // This filter must stay the same as the one in calculateStateForwardMatch, so
                // that each removal undoes an earlier addition. Changing the score settings
                // between the two calls breaks that pairing.
                if (scoreVal == 1 || scoreVal == 2) {
                    ; // Don't change anything.
                }
                else {
                    continue;
                }

                int entityId = ns.getEntityId();

                Logger.log.verbose("entityId: %d, scoreValue: %d", entityId, scoreVal);
                removeEntityMatch(featureId, stateId, entityId, scoreVal);
            }
        }
        catch (Exception ex) {
            Log.e("a", "exception during unselectState: " + ex.getMessage(), ex);
        }
    }

    /**
     * For a state match, adds the state to the entity's list for the feature and then links the
     * entity to the feature. isFeatureMatched compares the number of features linked to an entity
     * with selectedFeatureCount, so each matched feature must be linked once per entity.
     */
    public final void addEntityMatch(int featureId, int stateId, int entityId, byte scoreValue) {
        if (stateId > 0) {
            featureStateCounts.addValue(entityId, featureId, stateId);

            int featCount = featureStateCounts.countValues(entityId, featureId);

            if (featCount > 0) {
                entityToFeatures.put(entityId, featureId);
            }
        }
        else {
            entityToFeatures.put(entityId, featureId);
            featureStateCounts.addValue(entityId, featureId, -1);
        }
    }

    /**
     * The entity keeps its link to the feature until its last matched state of that feature is
     * removed. Example: an entity matching states 5 and 6 still has one state after 5 is removed,
     * so the link stays.
     */
    public final void removeEntityMatch(int featureId, int stateId, int entityId, byte scoreValue) {
        if (stateId > 0) {
            featureStateCounts.removeValue(entityId, featureId, stateId);

            int featCount = featureStateCounts.countValues(entityId, featureId);

            if (featCount == 0) {
                entityToFeatures.remove(entityId, featureId);
            }
        }
        else {
            entityToFeatures.remove(entityId, featureId);
            featureStateCounts.removeValue(entityId, featureId, -1);
        }
    }

    // Keeps the best (lowest non-zero) score per entity; 0 means the entity cannot be scored.
    public final SparseArray<Byte> scoreEntities(int featureId, NumericInputHolder numericInput) {
        SparseArray<Byte> scoreMap = new SparseArray<>();

        try {
            DatabaseHelper db = getDatabaseHelper();
            QueryBuilder<NumericScore, Integer> qb = db.getNumericScoreDao().queryBuilder();
            qb.where().eq("feature_id", featureId);

            List<NumericScore> scores = qb.query();

            for (NumericScore ns : scores) {
                byte entityScore = scoreMap.get(ns.getEntityId(), (byte) 0);

                if (1 == entityScore) {
                    continue;
                }

                byte scoreVal = getNumericMatchType(ns, numericInput);

                if (0 != scoreVal) {
                    if (entityScore == 0) {
                        scoreMap.put(ns.getEntityId(), scoreVal);
                    }
                    else if (scoreVal < entityScore) {
                        scoreMap.put(ns.getEntityId(), scoreVal);
                    }
                }
            }
        }
        catch (SQLException ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
        }

        return scoreMap;
    }

    /**
     * Re-evaluates each scoped, non-discarded feature against the current matching entities and
     * returns true when any was removed or restored. A selected feature is always shown; otherwise
     * a single matching entity with scopingScores 1 hides the feature. Example: with matches {3,4}
     * and entity 4 at 1 the feature is removed.
     */
    public final boolean checkScopes() {
        Log.d("a", "checkScopes, entered");

        int removed = 0;
        int restored = 0;
        BitSet scopingFeatureIds = scopedFeatureIds;

        for (int featureId = scopingFeatureIds.nextSetBit(0); featureId >= 0;
                featureId = scopingFeatureIds.nextSetBit(featureId + 1)) {

            if (discardedFeatures.get(featureId)) {
                continue;
            }

            // Load the scoping scores of this feature on first use.
            if (!((CountMap<Integer, Integer>) scopingScores).map.containsKey(featureId)) {
                BundleUtils.logInt("initScopes: ", featureId, "a");
                DatabaseHelper db = getDatabaseHelper();

                try {
                    List<Integer> entityIds = db.getScopingScoreDao().getNotScopedEntityIds(featureId);
                    for (Integer entityId : entityIds) {
                        ((CountMap<Integer, Integer>) scopingScores).set(featureId, entityId, 1);
                    }
                }
                catch (SQLException ex) {
                    Log.e("a", "error during initScopes: " + ex.getMessage(), ex);
                }
            }

            // Without matching entities the previous state is kept.
            boolean notScoped = removedScopedFeatures.get(featureId);

            if (!isFeatureSelected(featureId)) {
                for (int entityId = matchingEntities.nextSetBit(0); entityId >= 0;
                        entityId = matchingEntities.nextSetBit(entityId + 1)) {

                    int value = ((CountMap<Integer, Integer>) scopingScores).get(featureId, entityId);

                    if (value == 1) {
                        notScoped = true;
                        break;
                    }

                    // Reached only for entities without a 1, so after a full pass with no 1 found
                    // the feature is shown.
                    notScoped = false;
                }
            }
            else {
                notScoped = false;
            }

            Log.v("a", "checkScopes: feature: " + featureId + ", notScoped: " + notScoped);

            if (notScoped) {
                if (!removedScopedFeatures.get(featureId)) {
                    removedScopedFeatures.set(featureId);

                    // Only active features need structural removal; this also removes any parent
                    // left without active children.
                    if (activeFeatures.get(featureId)) {
                        removeUnrequiredParents(featureId);
                    }

                    Log.v("a", "checkScopes(): removed: " + featureId);
                    ++removed;
                }
            }
            else if (removedScopedFeatures.get(featureId)) {
                removedScopedFeatures.clear(featureId);

                // Restoring also reactivates ancestors that were removed as unrequired parents.
                if (!activeFeatures.get(featureId)) {
                    markFeatureAndAncestors(featureId);
                }

                Log.v("a", "checkScopes(): restored: " + featureId);
                ++restored;
            }
        }

        return (removed > 0 || restored > 0);
    }

    /**
     * The order matters: subsets first, then id sets, then restart, which copies featureIdSet into
     * activeFeatures, then dependencies and finally scopes. initialized is set in the finally
     * block, so it becomes true even when a step throws.
     */
    public void initKey() {
        Log.i("a", "initKey, entered.");

        try {
            Log.d("a", "allowMisints: " + allowMisints);
            Log.d("a", "retainUncerts: " + retainUncerts);
            Log.d("a", "matchingType: " + matchingType);

            String value = ResourceConfig.getString(StringResources.default_subsets);

            if (app.input.util.AppUtils.hasText(value)) {
                List<String> tokens = new ArrayList<>();

                if (app.input.util.AppUtils.hasText(value)) {
                    // Tokens are separated by semicolons and blank ones are dropped before
                    // initSubsets parses them.
                    String[] parts = value.split(";");
                    for (String term : parts) {
                        if (app.input.util.AppUtils.hasNonBlankText(term)) {
                            tokens.add(term);
                        }
                    }
                }

                initSubsets(tokens);
            }

            fillItemIdSets();
            restart();
            initDependencies();

            if (!scopedFeatureIds.isEmpty()) {
                initScopes();
            }

            Runtime rt = Runtime.getRuntime();
            Log.d("a", "initKey, memory: " + rt.freeMemory() + "/" + rt.totalMemory());

            postEvent(new Event("init_key"));
        }
        finally {
            initialized = true;
        }
    }

    /**
     * Parses subset ids. Example: "3;x;5" selects subsets 3 and 5 after warning about x, and the
     * token -1 is rejected too because it equals the marker for an invalid value. When no id is
     * valid, the previous subset selection is left as it was.
     */
    public final void initSubsets(List<String> subsets) {
        Logger.log.debug("initSubsets: %s", subsets);

        List<Integer> subIds = new ArrayList<>();

        for (String s : subsets) {
            int subsetId = -1;
            if (app.input.util.AppUtils.hasNonBlankText(s)) {
                try {
                    subsetId = Integer.valueOf(s);
                }
                catch (NumberFormatException e) {
                    // leave set to -1
                }
            }

            if (subsetId == -1) {
                Logger.log.warn("invalid subset: %s", s);
            }
            else {
                subIds.add(subsetId);
            }
        }

        if (AppUtils.isNotEmpty(subIds)) {
            setSelectedSubsets(subIds);
        }
    }

    /**
     * Clears all selection state and everything derived from it, but keeps the id sets, the subset
     * selection, the scoping scores and the lookup caches. Callers must reapply initDependencies
     * and initScopes afterwards, since this leaves every feature active.
     */
    public final void restart() {
        Log.d("a", "restart, entered");

        activeFeatures.clear();
        activeFeatures.or(featureIdSet);

        discardedFeatures.clear();
        removedScopedFeatures.clear();

        matchingEntities.clear();
        matchingEntities.or(entityIdSet);
        discardedEntities.clear();

        ((CountMap<Integer, Integer>) featureScoreCounts).clear();
        ((CountMap<Integer, Integer>) stateScoreCounts).clear();
        entityToFeatures.clear();

        // Each inner map is cleared before the outer map is emptied.
        for (Object key : new ArrayList<>(featureStateCounts.map.keySet())) {
            featureStateCounts.map.get(key).clear();
        }
        featureStateCounts.map.clear();

        featureToStates.clear();

        ((CountMap<Integer, Integer>) dependencyScores).clear();

        selectedFeatureSet.clear();
        selectedStateSet.clear();
        featureInputs.clear();

        selectedFeatureCount = 0;
        selectionCount = 0;

        touchedFeatures.clear();
        selectedStateIds.clear();

        // A null history stays null; otherwise a fresh one replaces it, so references held
        // elsewhere keep the old entries.
        if (history != null) {
            history = new History();
        }
    }

    /**
     * Clears everything restart keeps, including the caches and the subset selection, and marks
     * the key uninitialized so initKey must run again; the three setting fields are left
     * unchanged.
     */
    public void reset() {
        try {
            featureIdSet.clear();
            stateIdSet.clear();
            entityIdSet.clear();
            groupingFeatureIds.clear();
            groupEntityIds.clear();
            selectedSubsets.clear();
            scopedFeatureIds.clear();
            ((CountMap<Integer, Integer>) scopingScores).clear();
            entityParents.clear();
            featureGroups.clear();
            matchTypes.clear();
            restart();
        }
        finally {
            initialized = false;
        }
    }

    /**
     * Rebuilds the id sets after the selected subsets changed; the selected subsets stay. The
     * caller replays its history afterwards (replayHistory restarts the key).
     */
    public void refresh() {
        featureIdSet.clear();
        stateIdSet.clear();
        entityIdSet.clear();
        groupingFeatureIds.clear();
        groupEntityIds.clear();
        scopedFeatureIds.clear();
        ((CountMap<Integer, Integer>) scopingScores).clear();
        fillItemIdSets();
    }

    public final void logSettings() {
        Logger.log.debug("allowMisints: %b", allowMisints);
        Logger.log.debug("retainUncerts: %b", retainUncerts);
        // Any matchingType other than 1 is logged as "any".
        Logger.log.debug("matchingType: %s", (1 == matchingType) ? "all" : "any");
    }

    /**
     * Counts matching entities, leaving out the group entities.
     */
    public int countMatchingEntities() {
        int cnt = 0;

        for (int pos = matchingEntities.nextSetBit(0); pos >= 0;
                pos = matchingEntities.nextSetBit(pos + 1)) {

            if (groupEntityIds.get(pos)) {
                // Don't count it.
            }
            else {
                ++cnt;
            }
        }

        return cnt;
    }

    public Set<Integer> getMatchingEntityIds() {
        return getMatchingEntityIdsWithParents(false);
    }

    /**
     * Returns the matching entity ids and, on request, the parent of each one.
     */
    public Set<Integer> getMatchingEntityIdsWithParents(boolean showParents) {
        Set<Integer> retVal = new HashSet<>();

        for (int pos = matchingEntities.nextSetBit(0); pos >= 0;
                pos = matchingEntities.nextSetBit(pos + 1)) {

            retVal.add(pos);

            if (!showParents) {
                continue;
            }

            int parentId = getEntityParent(pos);
            // A parent is added only when it is in groupEntityIds.
            if (parentId > 0 && groupEntityIds.get(parentId)) {
                retVal.add(parentId);
            }
        }

        return retVal;
    }

    /**
     * Returns touchedFeatures, so a feature still appears after it has been unselected until the
     * next restart.
     */
    public Set<Integer> getSelectedFeatureIds() {
        return AppUtils.bitSetToSet(touchedFeatures);
    }

    public Set<Integer> getSelectedStateIds() {
        return AppUtils.bitSetToSet(selectedStateIds);
    }

    // Counts active features whose ancestors are all active too.
    public int countRootFeatures() {
        int cnt = 0;

        for (int pos = activeFeatures.nextSetBit(0); pos >= 0;
                pos = activeFeatures.nextSetBit(pos + 1)) {

            // Features in groupingFeatureIds are never counted.
            if (groupingFeatureIds.get(pos)) {
                continue;
            }

            boolean isRoot = true;

            // Walks up the group chain until getFeatureGroup gives 0 or -1. Example: feature 9 in
            // group 4, which has no group, is counted only while 4 is active.
            for (int featId = pos; featId > 0; featId = getFeatureGroup(featId)) {
                if (!activeFeatures.get(featId)) {
                    isRoot = false;
                    break;
                }
            }

            if (isRoot) {
                ++cnt;
            }
        }

        return cnt;
    }

    /**
     * Counts discarded entities, again leaving out the group entities.
     */
    public int countDiscardedEntities() {
        int cnt = 0;

        for (int pos = discardedEntities.nextSetBit(0); pos >= 0;
                pos = discardedEntities.nextSetBit(pos + 1)) {

            if (groupEntityIds.get(pos)) {
                // Don't count it.
            }
            else {
                ++cnt;
            }
        }

        return cnt;
    }

    public NumericInputHolder getFeatureInput(int featureId) {
        return featureInputs.get(featureId);
    }

    public boolean hasSubsetsSelected() {
        return AppUtils.countSetBits(selectedSubsets) > 0;
    }

    public boolean isFeatureSelected(int featureId) {
        return selectedFeatureSet.get(featureId);
    }

    public boolean isStateSelected(int stateId) {
        return selectedStateSet.get(stateId);
    }

    public final List<Integer> getDependencyFeatureIds(int stateId, byte dependencyType) {
        try {
            DatabaseHelper db = getDatabaseHelper();
            return db.getDependencyScoreDao().getFeatureIds(stateId, dependencyType);
        }
        catch (SQLException ex) {
            // Errors yield an empty list.
        }

        return new ArrayList<>();
    }

    /**
     * Returns -1 when the lookup fails; unlike the group and parent lookups, the result is not
     * cached.
     */
    public final int getStateFeatureId(int stateId) {
        try {
            DatabaseHelper db = getDatabaseHelper();
            return db.getStateDao().getFeatureId(stateId);
        }
        catch (SQLException ex) {
            Log.e("a", "exception: " + ex.getMessage(), ex);
        }

        return -1;
    }

    /**
     * Caches the result, including the -1 stored after a failure, so a failed lookup is not
     * retried until reset clears the cache.
     */
    public final int getFeatureGroup(int featureId) {
        Integer retValI = featureGroups.get(featureId);

        if (retValI == null) {
            retValI = -1;

            try {
                DatabaseHelper db = getDatabaseHelper();
                retValI = db.getFeatureDao().getGroupId(featureId);
            }
            catch (SQLException ex) {
                Log.e("a", "exception: " + ex.getMessage(), ex);
            }

            featureGroups.put(featureId, retValI);
        }

        return retValI;
    }

    /**
     * Same caching rule as getFeatureGroup: a failed lookup caches -1 until reset.
     */
    public final int getEntityParent(int entityId) {
        Integer retValI = entityParents.get(entityId);

        if (retValI == null) {
            retValI = -1;

            try {
                DatabaseHelper db = getDatabaseHelper();
                retValI = db.getEntityDao().getParentId(entityId);
            }
            catch (SQLException ex) {
                Log.e("a", "exception: " + ex.getMessage(), ex);
            }

            entityParents.put(entityId, retValI);
        }

        return retValI.intValue();
    }

    /**
     * Returns the union of the items of every selected subset whose type equals targetScope, or
     * what was gathered before a database error.
     */
    public final BitSet getItemIdsOfSubsetType(byte targetScope) {
        BitSet retVal = new BitSet();

        try {
            DatabaseHelper db = getDatabaseHelper();

            for (int subsetId = selectedSubsets.nextSetBit(0); subsetId >= 0;
                    subsetId = selectedSubsets.nextSetBit(subsetId + 1)) {

                byte recordType = db.getSubsetDao().getSubset(subsetId).getSubsetType();

                if (recordType == targetScope) {
                    for (Integer itemId : db.getSubsetItemDao().getItemIds(subsetId)) {
                        retVal.set(itemId);
                    }
                }
            }
        }
        catch (SQLException ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
        }

        return retVal;
    }

    /**
     * Returns the subsets of the given type that are also in selectedSubsets.
     */
    public Set<Integer> getSubsetIdsByType(byte subsetType) {
        Set<Integer> retVal = new HashSet<>();

        try {
            DatabaseHelper db = getDatabaseHelper();

            List<Integer> subsetIds = db.getSubsetDao().getSubsetIdsByType(subsetType);

            for (Integer subsetId : subsetIds) {
                if (selectedSubsets.get(subsetId)) {
                    retVal.add(subsetId);
                }
            }
        }
        catch (SQLException ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
        }

        return retVal;
    }

    /**
     * Satisfied only when counter 1 is zero and either counter 3 is zero or counter 2 is positive.
     * Example: counts (1:0, 2:0, 3:1) fail, (1:0, 2:1, 3:1) pass, and any positive counter 1
     * fails.
     */
    public final boolean isDependencySatisfied(int featureId) {
        boolean retVal = false;

        if (((CountMap<Integer, Integer>) dependencyScores).get(featureId, 1) == 0) {
            int posCount = ((CountMap<Integer, Integer>) dependencyScores).get(featureId, 2);

            if (((CountMap<Integer, Integer>) dependencyScores).get(featureId, 3) == 0 || posCount > 0) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Replaces the selection, skipping ids with no subset record; it does not rebuild the id sets,
     * which refresh does. On a database error the ids not yet checked are not added.
     */
    public final void setSelectedSubsets(List<Integer> ids) {
        Logger.log.debug("setSelectedSubsets: %s", ids);

        selectedSubsets.clear();

        try {
            DatabaseHelper db = getDatabaseHelper();

            for (Integer subsetId : ids) {
                if (db.getSubsetDao().getSubset(subsetId) == null) {
                    Logger.log.warn("invalid subsetId: %d", subsetId);
                }
                else {
                    selectedSubsets.set(subsetId);
                }
            }
        }
        catch (SQLException ex) {
            Logger.log.error(ex, "Exception: %s", ex.getMessage());
        }
    }

    public final void logHistory(byte entryType, int value) {
        history.add(new HistoryEntry(entryType, value));
    }

    /**
     * Replays a history from a clean restart with the event bus's enabled flag off. Because
     * restart replaces the history field, passing the current history works: the loop reads the
     * old object while the replayed calls record into the new one.
     */
    public final void replayHistory(History history) {
        try {
            EventBus eb = EventBus.getInstance();

            synchronized (eb) {
                eb.enabled = false;
            }

            restart();
            initDependencies();

            if (!scopedFeatureIds.isEmpty()) {
                initScopes();
            }

            List<HistoryEntry> entries = history.entries;
            if (AppUtils.isNotEmpty(entries)) {
                // Entries of any other type are skipped.
                for (HistoryEntry entry : entries) {
                    // 3: feature selected, 4: feature unselected, 1: state selected, 2: state unselected
                    if (3 == entry.type) {
                        NumericInputHolder value = NumericInputParser.parseInput(entry.value);
                        selectFeature(entry.id, value);
                    }
                    else if (4 == entry.type) {
                        unselectFeature(entry.id);
                    }
                    else if (1 == entry.type) {
                        selectState(entry.id);
                    }
                    else if (2 == entry.type) {
                        unselectState(entry.id);
                    }
                }
            }
        }
        finally {
            // Runs even if a replayed call throws, so the bus is always released.
            EventBus.getInstance().release();
        }
    }

    /**
     * Builds a new History holding a new HistoryEntry for each entry, so entries added to this
     * history later do not appear in the copy.
     */
    public final History copyHistory() {
        History retVal = new History();

        for (HistoryEntry entry : this.history.entries) {
            retVal.add(new HistoryEntry(entry));
        }

        return retVal;
    }

    /**
     * Fetched from the application singleton on every call rather than kept in a field.
     */
    public final DatabaseHelper getDatabaseHelper() {
        return KeysApplication.getInstance().getDatabase();
    }

    // Returns 1 for a match, 2 for an uncertain match and 0 when the entity cannot be scored.
    public final byte getNumericMatchType(NumericScore ns, NumericInputHolder numericInput) {
        byte retVal = 0;
        byte scoreVal = ns.getValue();

        // For value 1, and for 8 when allowMisints is set, the normal range is tried first and the
        // outside range only when the normal range does not accept the input.
        if (scoreVal == 1) {
            if (app.input.util.AppUtils.matchesInput(ns.getNormalMin(), ns.getNormalMax(), numericInput)) {
                retVal = 1;
            }
            else if (app.input.util.AppUtils.matchesInput(ns.getOutsideMin(), ns.getOutsideMax(), numericInput)) {
                retVal = 2;
            }
        }
        else if (allowMisints && (scoreVal == 8)) {
            if (app.input.util.AppUtils.matchesInput(ns.getNormalMin(), ns.getNormalMax(), numericInput)) {
                retVal = 1;
            }
            else if (app.input.util.AppUtils.matchesInput(ns.getOutsideMin(), ns.getOutsideMax(), numericInput)) {
                retVal = 2;
            }
        }
        else if (retainUncerts && (scoreVal == 4)) {
            retVal = 1;
        }

        return retVal;
    }

    /**
     * Recomputes membership for every entity in entityIdSet; with no selections at all, every
     * entity matches. On an addition the restored event wins only if strictly larger, so a tie
     * such as 0 and 0 posts entities_discarded; on a removal a tie posts entities_restored.
     */
    public final void reportMatches(boolean addition) {
        Logger.log.debug("reportMatches, select: %b", addition);

        try {
            int discarded = 0;
            int restored = 0;

            boolean selectionsMade = (selectedFeatureCount > 0 || selectionCount > 0);
            Logger.log.verbose("selectionsMade: %b", selectionsMade);
            BitSet entityIds = entityIdSet;

            for (int entityId = entityIds.nextSetBit(0); entityId >= 0;
                    entityId = entityIds.nextSetBit(entityId + 1)) {

                boolean matchingEntity = true;

                if (selectionsMade) {
                    matchingEntity = isFeatureMatched(entityId);
                }

                if (matchingEntity) {
                    if (!matchingEntities.get(entityId)) {
                        Log.v("a", "reportMatches(): restoring: " + entityId);
                        matchingEntities.set(entityId);
                        discardedEntities.clear(entityId);
                        ++restored;
                    }
                }
                else {
                    if (matchingEntities.get(entityId)) {
                        Log.v("a", "reportMatches(): discarding: " + entityId);
                        matchingEntities.clear(entityId);
                        discardedEntities.set(entityId);
                        ++discarded;
                    }
                }
            }

            if (addition) {
                Event event;

                if (restored > discarded) {
                    event = new Event("entities_restored", restored);
                }
                else {
                    event = new Event("entities_discarded", discarded);
                }

                postEvent(event);
            }
            else {
                Event event;

                if (discarded > restored) {
                    event = new Event("entities_discarded", discarded);
                }
                else {
                    event = new Event("entities_restored", restored);
                }

                postEvent(event);
            }
        }
        finally {
            Log.v("a", "matches, t/r/d: " + AppUtils.countSetBits(entityIdSet)
                    + "/" + AppUtils.countSetBits(matchingEntities) + "/"
                    + AppUtils.countSetBits(discardedEntities));
        }
    }

    // An entity matches when it matches every selected feature; features of match type 1 need all selected states.
    public final boolean isFeatureMatched(int entityId) {
        // An entity linked to fewer or more features than are selected cannot match, which avoids
        // the per-feature checks.
        if (entityToFeatures.count(entityId) != selectedFeatureCount) {
            return false;
        }

        for (Integer featureId : entityToFeatures.get(entityId)) {
            byte featureMatchType;

            if (1 == matchingType) {
                featureMatchType = 1;
            }
            else {
                Byte retValB = matchTypes.get(featureId);

                // A failed match-type lookup caches 0, so that feature then needs only one
                // matching state.
                if (retValB == null) {
                    retValB = 0;

                    try {
                        DatabaseHelper db = getDatabaseHelper();
                        retValB = db.getFeatureDao().getMatchType(featureId);
                    }
                    catch (SQLException ex) {
                        Log.e("a", "exception: " + ex.getMessage(), ex);
                    }

                    matchTypes.put(featureId, retValB);
                }

                featureMatchType = retValB;
            }

            boolean result;

            // Example: states 5 and 6 of a feature are selected; an entity matching only 5 has 1
            // of 2 and fails under match type 1 but passes otherwise. A numeric selection holds -1
            // on both sides, giving 1 of 1.
            if (1 == featureMatchType) {
                int featureStateCount = featureStateCounts.countValues(entityId, featureId);
                int stateCount = featureToStates.count(featureId);

                result = (featureStateCount == stateCount);
            }
            else {
                int featureStateCount = featureStateCounts.countValues(entityId, featureId);
                result = (featureStateCount > 0);
            }

            if (!result) {
                return false;
            }
        }

        return true;
    }
}
