/*
 * Selection task whose background work is one call that unselects the given numeric feature on the
 * key selector.
 */
package app.ui.selection;

import app.keyselect.KeySelector;

/** Unselects a numeric feature. */
public class UnselectFeatureTask extends SelectionTask {

    public final int featureId;

    public UnselectFeatureTask(int featureId) {
        this.featureId = featureId;
    }

    @Override
    protected void run(KeySelector selector) {
        selector.unselectFeature(featureId);
    }
}
