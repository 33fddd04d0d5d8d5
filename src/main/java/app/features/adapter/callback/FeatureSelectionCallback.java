package app.features.adapter.callback;

public interface FeatureSelectionCallback {

    /**
     * Reports an on/off change: a subset's id and whether it is now selected (subsets list), or
     * a feature group's position and whether it is now expanded (feature lists).
     */
    void onSelectionChanged(int featureId, boolean isSelected);

}
