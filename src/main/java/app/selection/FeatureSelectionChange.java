/*
 * Immutable event payload: both fields are final and set by the constructor, so every listener
 * reads the same id and flag that the sender posted.
 */
package app.selection;

/**
 * Data of the "feature_selected" and "state_selected" events: the feature id (the state id for
 * "state_selected") and whether it was selected or unselected.
 */
public class FeatureSelectionChange {

    public final int featureId;
    public final boolean selected;

    public FeatureSelectionChange(int featureId, boolean selected) {
        this.featureId = featureId;
        this.selected = selected;
    }
}
