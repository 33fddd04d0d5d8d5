/*
 * Selection task that, before it unselects a state, clears every selected feature whose dependency
 * on that state has value 2. Selection is checked for each feature before anything is touched, so
 * features that are not selected are skipped.
 */
package app.ui.selection;

import java.util.List;

import app.keyselect.KeySelector;

/**
 * Unselects a state and first the selected features that depend on it (positive dependency):
 * their selected states, or the feature itself when it is numeric.
 */
public class UnselectStateWithDependentsTask extends SelectionTask {

    public final int stateId;

    public UnselectStateWithDependentsTask(int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected void run(KeySelector selector) {
        List<Integer> featureIds = selector.getDependencyFeatureIds(stateId, (byte) 2);
        for (Integer featureId : featureIds) {
            if (!selector.isFeatureSelected(featureId)) {
                continue;
            }
            // A feature that has held input is unselected as a whole; a feature without input has
            // its selected states removed one at a time.
            if (selector.getFeatureInput(featureId) != null) {
                selector.unselectFeature(featureId);
                continue;
            }
            // Scans all selected states and unselects those that belong to the feature; for
            // example, states 11 and 12 of feature 5 are both removed.
            for (Integer selectedStateId : selector.getSelectedStateIds()) {
                if (selector.getStateFeatureId(selectedStateId) == featureId) {
                    selector.unselectState(selectedStateId);
                }
            }
        }
        // The state itself is unselected only after its dependents have been cleared.
        selector.unselectState(stateId);
    }
}
