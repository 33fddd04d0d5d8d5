package app.features.adapter.callback;

public interface FeatureSelectionCallback {

    /**
     * Reports a feature's new selection state by its id.
     */
    void onSelectionChanged(int featureId, boolean isSelected);

}
